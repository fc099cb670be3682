/*
 * Encodes an Android Bitmap into PNG bytes held in memory.
 */
package com.cymetro.mondeerscale.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static String infoTemplate = "\u7c7b\u578b\uff1a%s\uff0c\u7eac\u5ea6\uff1a%s\uff0c\u7ecf\u5ea6\uff1a%s\uff0c\u7cbe\u5ea6\uff1a%s\uff0c\u536b\u661f\uff1a%s\uff0c\u901f\u5ea6\uff1a%s\uff0c\u65b9\u4f4d\uff1a%s\uff0c\u6d77\u62d4\uff1a%s\uff0c\u65f6\u95f4\uff1a%s\uff0c";

    /**
     * PNG is lossless, so compress ignores the quality value 100. The whole encoded image is
     * buffered in memory before the array copy is returned.
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}

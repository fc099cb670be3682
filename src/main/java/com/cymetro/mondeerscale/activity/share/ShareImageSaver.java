package com.cymetro.mondeerscale.activity.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cymetro.mondeerscale.util.ImageUtil;

/**
 * Saves what an activity's window shows as an image file for sharing.
 */
public class ShareImageSaver {

    /**
     * Draws the window onto a white RGB_565 bitmap and returns the saved file's path.
     */
    public static String saveScreenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawRGB(255, 255, 255);
        view.draw(canvas);
        return ImageUtil.saveBitmapAndGetPath(bitmap);
    }
}

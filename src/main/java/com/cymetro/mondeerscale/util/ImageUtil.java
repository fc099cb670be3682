/*
 * Saves bitmaps to size-limited image files in a randomly named cache path. The bitmap is first
 * scaled down to fit a box. JPEG-style formats are then re-encoded at falling quality until they
 * fit a byte limit, while PNG is written once at quality 100. saveBitmapAndGetPath chains
 * createImageFile and compressBitmapToFile with fixed limits.
 */
package com.cymetro.mondeerscale.util;

import android.graphics.Bitmap;

import com.cymetro.mondeerscale.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    public static File compressBitmapToFile(Bitmap bitmap, File fileOut, Bitmap.CompressFormat format, int maxLen, float maxWidth, float maxHeight) {
        if (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight) {
            // The smaller ratio keeps the aspect ratio. Example: 2000x1500 into 1000x1000 gives
            // min(0.667, 0.5) = 0.5, so the result is 1000x750.
            float ratio = Math.min(maxHeight / bitmap.getHeight(), maxWidth / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) (bitmap.getWidth() * ratio),
                    (int) (bitmap.getHeight() * ratio), false);
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOut);
            if (format != Bitmap.CompressFormat.PNG) {
                // 逐步降低质量直到不超过 maxLen
                ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
                int quality = 100;
                // Quality drops by 2 per pass. If even quality 2 exceeds maxLen, the loop ends at
                // 0 and writes the quality-2 output.
                while (quality > 0) {
                    tmpOut.reset();
                    bitmap.compress(format, quality, tmpOut);
                    if (tmpOut.size() <= maxLen) {
                        break;
                    }
                    quality -= 2;
                }
                System.out.println("q= " + quality);
                out.write(tmpOut.toByteArray());
            } else {
                // maxLen does not apply to PNG output.
                bitmap.compress(format, 100, out);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // The file is returned even when writing failed.
        return fileOut;
    }

    public static File createImageFile(String... exts) {
        StringBuilder builder = new StringBuilder();
        for (String ext : exts) {
            builder.append('.');
            builder.append(ext);
        }
        // Each extension argument adds ".ext", so ("jpg") yields img/XXXXXXXXXXXXXXXX.jpg under
        // the external cache directory.
        File file = new File(App.getInstance().getExternalCacheDir(), "img/" + generateRandomName() + builder.toString());
        if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
            throw new RuntimeException("创建图片目录失败");
        }
        return file;
    }

    public static String generateRandomName() {
        int nameLen = 16;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < nameLen; i++) {
            // randomIntInRange includes both ends, so every letter A to Z can appear.
            builder.append((char) MathUtil.randomIntInRange('A', 'Z'));
        }
        return builder.toString();
    }

    public static String saveBitmapAndGetPath(Bitmap bitmap) {
        // Caps output at 100 KiB of JPEG data and 1000x1000 pixels.
        final int maxFileSize = 1024 * 100;
        return compressBitmapToFile(bitmap, createImageFile("jpg"), Bitmap.CompressFormat.JPEG, maxFileSize, 1000, 1000).getAbsolutePath();
    }
}

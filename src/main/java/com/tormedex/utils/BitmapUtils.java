/*
 * Decodes image files shrunk by a power-of-two sample size, and writes bitmaps to disk as PNG or
 * JPEG at quality 90.
 */
package com.tormedex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的缩小读取与保存
 */
public class BitmapUtils {

    /**
     * 按不小于 reqWidth x reqHeight 的最大 2 的幂缩小读取；读不出时为 null
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth/outHeight without allocating pixels, and the second
        // pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Doubles the sample size while the halved image still meets both requested sizes: for
     * 4000x3000 and 1000x700, 2000x1500 and 1000x750 both fit, so 1 becomes 2 and then 4; at 8 the
     * width is 500, below 1000, so 4 is returned.
     */
    static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive requested size means no downscaling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 保存图片；文件名以 .png 结尾存 PNG，其他存 JPEG
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The extension test ignores case, and quality 90 matters only for JPEG because PNG is
            // lossless.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            LogUtil.logException(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.logException(e);
                }
            }
        }
    }
}

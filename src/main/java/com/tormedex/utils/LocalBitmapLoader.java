/*
 * Loads local image files shrunk toward the size of a default drawable, keeping up to 32 decoded
 * bitmaps in an LRU cache keyed by path.
 */
package com.tormedex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * 读本地图片文件，缩到默认图的大小，并在内存里缓存
 */
public class LocalBitmapLoader {

    private final int width;
    private final int height;
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

    public LocalBitmapLoader(Context context, int defaultResId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the bounds are decoded, and the measured size becomes the target for
        // decodeSampledBitmap.
        BitmapFactory.decodeResource(context.getResources(), defaultResId, options);
        width = options.outWidth;
        height = options.outHeight;
    }

    /**
     * @return 图片；路径为空或读不出时为 null
     */
    public Bitmap loadBitmap(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        Bitmap bitmap = cache.get(path);
        // A recycled bitmap in the cache is decoded again and replaced.
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        bitmap = BitmapUtils.decodeSampledBitmap(path, width, height);
        // Failed decodes are not cached, so they are retried on each call.
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }
}

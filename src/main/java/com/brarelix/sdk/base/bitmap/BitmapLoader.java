/*
 * Decodes or rescales a bitmap through FtBitmapHelper and, when given a non-empty key, stores it
 * in BitmapMemoryCache through cacheAndGet before handing it back. These methods share no state
 * except that cache map, and a null source gives a null result without touching the cache.
 */
package com.brarelix.sdk.base.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

/**
 * Loads or scales bitmaps and puts them into the memory cache
 */

public final class BitmapLoader {

    public static final Bitmap loadFromAssets(String key, Context context, String path,
                                              String filename) {
        Bitmap bitmap = FtBitmapHelper.readBitmapFromAssets(context, path, filename);

        // Assets are matched by exact file name inside path; a missing file gives null, which is
        // not cached.
        return cacheAndGet(key, bitmap);
    }


    public static final Bitmap loadFromBytes(String key, byte[] data) {
        Bitmap bitmap = FtBitmapHelper.readBitmapFromByteArray(data);

        return cacheAndGet(null, bitmap);
    }

    /**
     * Only the width changes, so the height stays the same and the aspect ratio shifts.
     */
    public static final Bitmap loadScaledBitmap(String key, Bitmap cache, int newWidth) {
        Bitmap scaledBitmap = FtBitmapHelper.scaleBitmapWidth(cache, newWidth);
        return cacheAndGet(key, scaledBitmap);
    }

    public static final Bitmap loadFitWidth(String key, Bitmap cache, int width) {
        Bitmap scaledBitmap = FtBitmapHelper.scaleBitmapToFitWidth(cache, width);
        return cacheAndGet(null, scaledBitmap);
    }

    /**
     * 如果v存在，将其缓存到内存中,并返回缓存引用，否则返回v
     *
     * @param key 缓存的key
     * @return bitmap
     */
    public final static Bitmap cacheAndGet(String key, Bitmap v) {
        // A null or empty key skips the cache and returns v as is; with a key but a null v,
        // putMemoryCache returns null and v, also null, is returned.
        if (!TextUtils.isEmpty(key)) {
            SoftReference<Bitmap> reference =
                    BitmapMemoryCache.putMemoryCache(key, v);

            if (reference != null) {
                // The bitmap is still strongly held through v here, so get() yields the same
                // object that was just cached.
                return reference.get();
            } else {
                return v;
            }
        } else {
            return v;
        }
    }
}

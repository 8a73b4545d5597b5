/*
 * Process-wide map from string keys to soft references of bitmaps, so the runtime may reclaim
 * cached images under memory pressure. putMemoryCache adds entries, and removeMemoryCache drops
 * them and recycles the bitmap.
 */
package com.brarelix.sdk.base.bitmap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * memory cache logic
 */

public final class BitmapMemoryCache {

    /**
     * Raw map whose values are the SoftReference<Bitmap> objects stored by putMemoryCache; readers
     * cast on the way out.
     */
    public final static HashMap memoryCache = new HashMap();

    public static final boolean removeMemoryCache(String key) {
        boolean result = false;

        if (key != null) {
            SoftReference<Bitmap> softReference = (SoftReference<Bitmap>) memoryCache.get(key);

            if (softReference != null) {
                final Bitmap recyleBitmap = softReference.get();

                // True is returned only when a live bitmap was found; it is recycled before the
                // entry is dropped, so anything still drawing it must stop first.
                if (recyleBitmap != null) {
                    if (!recyleBitmap.isRecycled()) {
                        recyleBitmap.recycle();
                    }

                    memoryCache.remove(key);
                    result = true;
                }
            }
        }
        return result;
    }

    public static final SoftReference<Bitmap> putMemoryCache(String key, Bitmap v) {
        SoftReference<Bitmap> reference = null;

        if (v != null && !TextUtils.isEmpty(key)) {
            reference = new SoftReference<Bitmap>(v);

            // A repeated key replaces the earlier reference without recycling the earlier bitmap.
            memoryCache.put(key, reference);
        }

        return reference;
    }
}

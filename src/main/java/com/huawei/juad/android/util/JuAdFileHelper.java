/*
 * Turns an asset into a NinePatchDrawable only if the decoded bitmap carries nine-patch chunk
 * data.
 */
package com.huawei.juad.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;

public class JuAdFileHelper {

    /**
     * A nine-patch image from the assets (compiled, so that it carries its chunk), or null when
     * the asset is missing or is no nine-patch.
     */
    public static NinePatchDrawable getImageFromAssetFile(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // A bitmap without a chunk, or one that failed to decode, skips to the null return.
            byte[] chunk = bitmap == null ? null : bitmap.getNinePatchChunk();
            if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
                // The empty Rect gives zero padding, and the null name leaves the patch unnamed.
                return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
            }
        } catch (IOException e) {
            // Only I/O errors are caught and logged; the method then returns null.
            JuAdLog.e("JuAdFileHelper", e.toString());
        }
        return null;
    }
}

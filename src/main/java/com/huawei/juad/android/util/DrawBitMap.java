/*
 * Loads images from the app's assets and rescales them against a 480-pixel design width; a null
 * bitmap passes through zoomBitmap as null.
 */
package com.huawei.juad.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class DrawBitMap {

    /**
     * An image from the assets, or null when it is missing.
     */
    public static Bitmap getImageFromAssetsFile(String fileName, Context context) {
        Bitmap bitmap = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            // decodeStream gives null for data it cannot decode, so an asset that opens can still
            // yield null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            JuAdLog.e("DrawBitMap", e.toString());
        }
        return bitmap;
    }

    /**
     * Scales the image, drawn for a 480 pixel wide screen, to this screen's shorter side.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // On a 720x1280 screen the scale is 1.5, so a 100x20 image becomes 150x30.
        float scale = JuAdUtil.getAdWidth(context) / 480f;
        // At least 1 pixel, since createScaledBitmap rejects a zero size.
        int width = Math.max(1, (int) (bitmap.getWidth() * scale));
        int height = Math.max(1, (int) (bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

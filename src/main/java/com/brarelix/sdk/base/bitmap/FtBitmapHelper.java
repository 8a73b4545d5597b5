/*
 * Static helpers that decode bitmaps from resources, assets or byte arrays and derive new bitmaps
 * by color inversion, rotation or scaling. Every rotation and scaling method builds an
 * android.graphics.Matrix and passes it to applyMatrix, which creates a new bitmap from the whole
 * source. Null or non-positive inputs make them return null instead of throwing. The asset readers
 * close each stream they open through FtStreamHelper and log I/O failures rather than passing them
 * on.
 */
package com.brarelix.sdk.base.bitmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.brarelix.sdk.base.tool.FtStreamHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Fractal image helper
 */

public class FtBitmapHelper {

    /**
     * Returns null for a null context or when the context has no resources.
     */
    public static final Bitmap readBitmapFromResId(Context context, int resId) {
        Bitmap bitmap = null;

        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                bitmap = BitmapFactory.decodeResource(resources, resId);
            }
        }
        return bitmap;
    }

    /**
     * Retrieve bitmap form context resources
     */
    public static final Bitmap readBitmapFromResId(Context context, String resIdName) {
        Bitmap bitmap = null;

        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // Looks only among the app's drawables; getIdentifier returns 0 when no such
                // drawable exists, which leaves the result null.
                int resId = resources.getIdentifier(resIdName, "drawable", context.getPackageName());

                if (resId != 0) {
                    bitmap = BitmapFactory.decodeResource(resources, resId);
                }
            }
        }
        return bitmap;
    }

    /**
     * Read bitmap from assets path
     */
    public static final Bitmap readBitmapFromAssets(Context context, String path, String filename) {
        Bitmap bitmap = null;

        if (context == null) {
            return bitmap;
        }

        AssetManager assets = context.getAssets();
        if (assets == null) {
            return bitmap;
        }

        if (TextUtils.isEmpty(filename)) {
            return bitmap;
        }

        // A null path means the asset root, which is listed as "".
        String assetPath = path;
        if (assetPath == null) {
            assetPath = "";
        }

        String[] fileList = null;
        try {
            // Listing first means only a name found directly in that folder is opened; a filename
            // containing a folder part never matches.
            fileList = assets.list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileList != null) {
            InputStream in = null;
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i] != null && fileList[i].equals(filename)) {
                    // The separator is added only for a non-empty folder, e.g. path "img" with
                    // file "a.png" opens "img/a.png", while path "" opens "a.png".
                    try {
                        in = assets.open(new StringBuilder(assetPath).append(assetPath.length() > 0 ? File.separator : "")
                                .append(fileList[i]).toString());
                        bitmap = BitmapFactory.decodeStream(in);
                        // Returning here still runs the finally block, so the stream is closed;
                        // decodeStream may still give null for a file that is not an image.
                        return bitmap;
                    } catch (IOException e) {
                        // An open failure is logged and the loop goes on, but no other entry has
                        // the same name, so the result stays null.
                        e.printStackTrace();
                    } finally {
                        FtStreamHelper.close(in);
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * Read all bitmaps under an assets path, keyed by file name
     */
    public static final HashMap readBitmapFromAssets(Context context, String path) {
        // Stays null when the context, its assets or the listing are missing; an empty folder
        // gives an empty map.
        HashMap bitmaps = null;

        if (context == null) {
            return bitmaps;
        }

        AssetManager assets = context.getAssets();
        if (assets == null) {
            return bitmaps;
        }

        String assetPath = path;
        if (assetPath == null) {
            assetPath = "";
        }

        String[] fileList = null;
        try {
            fileList = assets.list(assetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (fileList != null) {
            bitmaps = new HashMap(fileList.length);

            InputStream in = null;
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i] != null) {
                    Bitmap bitmap = null;
                    try {
                        in = assets.open(assetPath.length() > 0
                                ? assetPath + File.separator + fileList[i] : fileList[i]);
                        bitmap = BitmapFactory.decodeStream(in);

                        // Keyed by bare file name; a file that opens but does not decode is stored
                        // with a null value, while one that fails to open is left out.
                        bitmaps.put(fileList[i], bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        FtStreamHelper.close(in);
                    }
                }
            }
        }
        return bitmaps;
    }

    /**
     * Returns a copy of the bitmap with inverted color channels, keeping alpha
     */
    public static final Bitmap reverseBitmapColor(Bitmap oldBitmap) {
        Bitmap newBitmap = null;

        if (oldBitmap != null) {
            // One int per pixel in ARGB form, read row by row with the stride equal to the full
            // width.
            final int[] pixels = new int[oldBitmap.getWidth() * oldBitmap.getHeight()];
            oldBitmap.getPixels(pixels, 0, 0, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight());

            for (int i = 0; i < pixels.length; i++) {
                // ~ flips every bit, alpha included, and the xor with 0xFF000000 flips alpha back,
                // e.g. 0x80123456 becomes 0x7FEDCBA9 and then 0x80EDCBA9.
                pixels[i] = 0xFF000000 ^ ~pixels[i];
            }
            // The result is ARGB_8888 whatever the source config was.
            newBitmap = Bitmap.createBitmap(pixels, oldBitmap.getWidth(), oldBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        return newBitmap;
    }

    private static final Bitmap rotateBitmap(Bitmap oldBitmap, int angle) {
        // Java % keeps the sign, so 405 becomes 45 and -90 stays -90; createBitmap sizes the
        // result to the bounds of the rotated source.
        int fixedAngle = angle % 360;
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(fixedAngle);

        return applyMatrix(oldBitmap, rotateMatrix);
    }

    public static final Bitmap rorateBitmap45(Bitmap oldBitmap) {
        return rotateBitmap(oldBitmap, 45);
    }

    public static final Bitmap rorateBitmap90(Bitmap oldBitmap) {
        return rotateBitmap(oldBitmap, 90);
    }

    public static final Bitmap rorateBitmap135(Bitmap oldBitmap) {
        return rotateBitmap(oldBitmap, 135);
    }

    public static final Bitmap rorateBitmap180(Bitmap oldBitmap) {
        return rotateBitmap(oldBitmap, 180);
    }

    public static final Bitmap rorateBitmap270(Bitmap oldBitmap) {
        return rotateBitmap(oldBitmap, 270);
    }

    public static final Bitmap rorateBitmap315(Bitmap oldBitmap) {
        return rotateBitmap(oldBitmap, 315);
    }
    public static final Bitmap rorateBitmap225(Bitmap oldBitmap) {
        return rotateBitmap(oldBitmap, 225);
    }


    /**
     * WARNING: width and height are scaled independently, so the aspect ratio may change
     */
    public static final Bitmap scaleBitmapToFillRect(Bitmap oldBitmap, int width, int height) {
        Bitmap newBitmap = null;

        if (oldBitmap != null && width > 0 && height > 0) {
            int oldWidth = oldBitmap.getWidth();
            int oldHeight = oldBitmap.getHeight();

            if (oldWidth > 0 && oldHeight > 0) {
                // Each axis gets its own factor, e.g. 200x100 into 50x50 uses 0.25 across and 0.5
                // down.
                float scaleWidth = (float) width / oldWidth;
                float scaleHeight = (float) height / oldHeight;

                Matrix scalMatrix = new Matrix();
                scalMatrix.postScale(scaleWidth, scaleHeight);

                newBitmap = applyMatrix(oldBitmap, scalMatrix);
            }
        }

        return newBitmap;
    }

    public static final Bitmap scaleBitmapToFitRect(Bitmap oldBitmap, int width, int height) {
        Bitmap newBitmap = null;

        if (oldBitmap != null && width > 0 && height > 0) {
            int oldWidth = oldBitmap.getWidth();
            int oldHeight = oldBitmap.getHeight();

            if (oldWidth > 0 && oldHeight > 0) {
                float scaleWidth = (float) width / oldWidth;
                float scaleHeight = (float) height / oldHeight;

                // The smaller factor keeps the whole image inside the box with its aspect ratio,
                // e.g. 200x100 into 100x100 uses min(0.5, 1.0) = 0.5 and gives 100x50.
                float fixScaleSize = Math.min(scaleWidth, scaleHeight);

                Matrix scalMatrix = new Matrix();
                scalMatrix.postScale(fixScaleSize, fixScaleSize);

                newBitmap = applyMatrix(oldBitmap, scalMatrix);
            }
        }

        return newBitmap;
    }


    public static final Bitmap scaleBitmapToFitWidth(Bitmap oldBitmap, int width) {
        Bitmap newBitmap = null;

        if (oldBitmap != null && width > 0) {
            int oldWidth = oldBitmap.getWidth();

            if (oldWidth > 0) {
                // The height follows by the same factor, e.g. 200x100 to width 50 uses 0.25 and
                // gives 50x25, so the height is not bounded.
                float scaleSize = (float) width / oldWidth;

                Matrix scalMatrix = new Matrix();
                scalMatrix.postScale(scaleSize, scaleSize);

                newBitmap = applyMatrix(oldBitmap, scalMatrix);
            }
        }

        return newBitmap;
    }

    public static final Bitmap scaleBitmapWidth(Bitmap oldBitmap, int newWidth) {
        Bitmap newBitmap = null;

        if (oldBitmap != null && newWidth > 0) {
            int oldWidth = oldBitmap.getWidth();

            if (oldWidth > 0) {
                float scaleSize = (float) newWidth / oldWidth;

                Matrix scalMatrix = new Matrix();
                // The y factor stays 1, e.g. 200x100 to width 50 gives 50x100.
                scalMatrix.postScale(scaleSize, 1);

                newBitmap = applyMatrix(oldBitmap, scalMatrix);
            }
        }

        return newBitmap;
    }

    /**
     * Unlike the other scalers, the factor is not checked here; a null bitmap still yields null
     * through applyMatrix.
     */
    public static final Bitmap scaleBitmap(Bitmap oldBitmap, float scale) {
        Matrix scalMatrix = new Matrix();
        scalMatrix.postScale(scale, scale);
        return applyMatrix(oldBitmap, scalMatrix);
    }

    private static final Bitmap applyMatrix(Bitmap originBitmap, Matrix matrix) {
        Bitmap newBitmap = null;

        if (originBitmap != null) {
            // With filter false, pixels are sampled without smoothing, which is faster but can
            // look jagged after scaling or rotating.
            newBitmap = Bitmap.createBitmap(originBitmap, 0, 0,
                    originBitmap.getWidth(),
                    originBitmap.getHeight(),
                    matrix,
                    false);
        }
        
        return newBitmap;
    }

    public static final Bitmap readBitmapFromByteArray(byte data[]) {
        // A null or empty array gives null without calling the decoder; bytes that are not an
        // image also give null from decodeByteArray.
        return (data != null && data.length > 0)
                ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }
}

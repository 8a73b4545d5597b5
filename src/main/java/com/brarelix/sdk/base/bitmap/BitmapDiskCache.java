/*
 * Keeps decoded ad images as files in an "adimage" folder under the SDK storage directory, named
 * by ImageNames from the image URL. saveDiskBitmap writes the bytes only after they decode into a
 * bitmap, loadDiskBitmap reads and decodes them back, and clearExpiredCache prunes old files. The
 * load and save paths call StorageConfig.init first so that storageDir is set before it is joined
 * into a path.
 */
package com.brarelix.sdk.base.bitmap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brarelix.sdk.base.config.StorageConfig;
import com.brarelix.sdk.base.file.FtFileSd;
import com.brarelix.sdk.base.tool.CommonUtils;
import com.brarelix.sdk.base.tool.ImageNames;

import java.io.File;

/**
 * disk cache logic
 */

public final class BitmapDiskCache {
    private static String cacheDirName = "adimage";

    /**
     * 10 * 24 * 3600000 is 864,000,000 ms, which still fits in an int before being subtracted from
     * the long time.
     */
    public static final void clearExpiredCache() {
        // delete cached files older than 10 days
        final long deadLine = System.currentTimeMillis() - 10 * 24 * 3600000;
        final File[] files = FtFileSd.listFile(StorageConfig.getDir(cacheDirName));
        if (files != null) {
            for (final File f : files) {
                // A file counts as expired only when its last change is strictly before the
                // deadline; null entries are skipped.
                if (f != null && deadLine - f.lastModified() > 0) {
                    FtFileSd.deleteFile(f);
                }
            }
        }
    }

    public static final Bitmap loadDiskBitmap(String url) {
        //check disk cache
        byte[] data = null;

        String localFileName = ImageNames.getImageName(url, "Fractal");
        if (!TextUtils.isEmpty(cacheDirName) && !TextUtils.isEmpty(localFileName)) {
            StorageConfig.init(); // needs init
            data = FtFileSd.getDataFromFile(CommonUtils.joinPath(StorageConfig.storageDir, cacheDirName), localFileName, true);
        }

        // Returns null when no file was found or read, because the helper rejects null or empty
        // data.
        return FtBitmapHelper.readBitmapFromByteArray(data);
    }

    public static final Bitmap saveDiskBitmap(String url, byte[] data) {
        // Decoding first means bytes that are not an image are never written to disk, and the
        // caller gets null.
        final Bitmap bitmap = FtBitmapHelper.readBitmapFromByteArray(data);

        //store image to sd card
        if (bitmap != null) {
            final String localFileName = ImageNames.getImageName(url, "Fractal");
            if (!TextUtils.isEmpty(cacheDirName) && !TextUtils.isEmpty(localFileName)) {
                StorageConfig.init(); // needs init
                FtFileSd.saveDataToFile(data,
                        CommonUtils.joinPath(StorageConfig.storageDir, cacheDirName), localFileName);
            }
        }

       return bitmap;
    }
}

/*
 * Works out the SDK's folder under external storage once, on first use, and creates subfolders of
 * it on demand.
 */
package com.brarelix.sdk.base.config;

import android.os.Environment;

import com.brarelix.sdk.base.tool.CommonUtils;

import java.io.File;

/**
 * The SDK's folder on the external storage.
 */
public final class StorageConfig {

	public static String storageDir;

	public static final void init() {
		// Set only once; a value assigned from outside before init is kept.
		if (storageDir == null) {
			storageDir = CommonUtils.joinPath(Environment.getExternalStorageDirectory().getPath(), "fractal");
		}
	}

	public static final File getDir(String name) {
		init();
		File dir = new File(CommonUtils.joinPath(storageDir, name));
		// The File is returned whether or not mkdirs could create the folder.
		dir.mkdirs();
		return dir;
	}

	/**
	 * The path of getDir(name), without a separator at its end.
	 */
	public static final String getDirPath(String name) {
		return getDir(name).getPath();
	}
}

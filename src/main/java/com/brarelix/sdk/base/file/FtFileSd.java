/*
 * Small helpers for reading, writing, listing and deleting files that report failure as null or
 * false instead of throwing.
 */
package com.brarelix.sdk.base.file;

import com.brarelix.sdk.base.tool.FtStreamHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FtFileSd {

	public static final File[] listFile(File dir) {
		// A null dir gives null, and so does listFiles on something that is not a directory.
		return dir != null ? dir.listFiles() : null;
	}

	public static final boolean deleteFile(File file) {
		return file != null && file.delete();
	}

	/**
	 * The file's bytes, or null when it is not there. touch renews its time, which keeps a cached
	 * file from expiring while it is read.
	 */
	public static final byte[] getDataFromFile(String dir, String name, boolean touch) {
		File file = new File(dir, name);
		// A missing path or a directory gives null without opening anything.
		if (!file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = FtStreamHelper.readAll(in);
			if (touch) {
				// The file is touched only after a full read has succeeded.
				file.setLastModified(System.currentTimeMillis());
			}
			return data;
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed on every path out of the try.
			FtStreamHelper.close(in);
		}
	}

	public static final boolean saveDataToFile(byte[] data, String dir, String name) {
		FileOutputStream out = null;
		try {
			// Parent folders are made first, and an existing file is overwritten.
			new File(dir).mkdirs();
			out = new FileOutputStream(new File(dir, name));
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			FtStreamHelper.close(out);
		}
	}
}

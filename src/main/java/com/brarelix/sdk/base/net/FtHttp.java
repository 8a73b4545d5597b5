package com.brarelix.sdk.base.net;

import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.tool.FtStreamHelper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FtHttp {

	private static final String tag = FtHttp.class.getSimpleName();

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/**
	 * GET on the calling thread; the body, or null on an error or a status other than 200.
	 */
	public static final byte[] getData(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = conn.getInputStream();
			return FtStreamHelper.readAll(in);
		} catch (IOException e) {
			Logger.error(tag, e);
			return null;
		} finally {
			FtStreamHelper.close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GET on the calling thread into dirPath/fileName. The listener hears the length (-1 when
	 * unknown), then the bytes so far after each read, then onDownFinished once the file is
	 * complete; true then. False on an error or a status other than 200, without onDownFinished.
	 */
	public static final boolean downloadDataToFile(Context context, String url, String dirPath, String fileName,
			FtHttpDownProgressListener listener) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = open(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			listener.onTotalLengthGet(conn.getContentLength());
			in = conn.getInputStream();
			out = new FileOutputStream(new File(dirPath, fileName));
			byte[] buf = new byte[4096];
			int done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				listener.onDownProgressChanged(done);
			}
			out.close();
			listener.onDownFinished();
			return true;
		} catch (IOException e) {
			Logger.error(tag, e);
			return false;
		} finally {
			FtStreamHelper.close(in);
			FtStreamHelper.close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

package com.brarelix.sdk.base.net;

import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.tool.FtStreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FtHttp {

	private static final String tag = FtHttp.class.getSimpleName();

	/**
	 * GET on the calling thread; the body, or null on an error or a status other than 200.
	 */
	public static final byte[] getData(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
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
}

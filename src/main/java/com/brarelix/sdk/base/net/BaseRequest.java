package com.brarelix.sdk.base.net;

import android.content.Context;

import com.brarelix.sdk.base.device.FtLocation;
import com.brarelix.sdk.base.session.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of the SDK's requests: the server address and the parameters every request carries.
 */
public abstract class BaseRequest {

	protected static final StringBuffer createUrl(String url) {
		return new StringBuffer(url);
	}

	/**
	 * App key, channel, app and session, and the location when it is enabled; each as
	 * "&name=value".
	 */
	protected static final StringBuffer buildCommonParams(Context context) {
		StringBuffer params = new StringBuffer();
		appendParam(params, "appkey", AppInfo.getAppKey());
		appendParam(params, "channelid", AppInfo.getChannelId(context));
		appendParam(params, "pkgname", AppInfo.getPackageName(context));
		appendParam(params, "versionname", AppInfo.getVersionName(context));
		appendParam(params, "versioncode", AppInfo.getVersionCode(context));
		appendParam(params, "ftaduserid", AppInfo.getFtadUserId(context));
		appendParam(params, "sessionid", AppInfo.sessionId);
		if (AppInfo.isLocationEnabled()) {
			appendParam(params, "lat", String.valueOf(FtLocation.getLatitude()));
			appendParam(params, "lng", String.valueOf(FtLocation.getLongitude()));
		}
		return params;
	}

	private static void appendParam(StringBuffer params, String name, String value) {
		try {
			params.append("&").append(name).append("=")
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	}

	/**
	 * Parameters a request adds after its own; none here.
	 */
	public StringBuffer buildRequestUrl(Context context) {
		return new StringBuffer();
	}
}

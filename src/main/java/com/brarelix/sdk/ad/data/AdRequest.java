/*
 * Builds the query string for an ad request. buildParams writes the fixed protocol and SDK
 * versions, the slot id and the test-mode flag, then appends the common parameters from
 * BaseRequest. buildRequestUrl adds adtype and the parent's own part after that, and requestAdUrl
 * supplies the endpoint.
 */
package com.brarelix.sdk.ad.data;

import android.content.Context;

import com.brarelix.sdk.ad.AdConfig;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.net.BaseRequest;

/**
 * 广告请求
 */
public class AdRequest extends BaseRequest {

	private static final String tag = AdRequest.class.getSimpleName();

	public final static StringBuffer buildParams(Context context, String adSlotId) {
		StringBuffer params = new StringBuffer();
		params.append("version=").append("3.0").append("&");
		params.append("publisherid=").append(adSlotId).append("&");
		// The flag is sent as "1" or "0" from the global AdConfig.testMode.
		params.append("testmode=").append(AdConfig.testMode ? "1" : "0").append("&");
		// No "&" follows this value, so whatever buildCommonParams returns is appended directly to
		// the sdkversion value.
		params.append("sdkversion=").append("3.2.0");
		params.append(buildCommonParams(context));
		return params;
	}

	public static String requestAdUrl() {
		StringBuffer buf = createUrl("http://adserver.example/ftad/appadreq");
		String url = buf.toString();
		Logger.debug(tag, url);
		return url;
	}

	/**
	 * Both default to empty strings, so an unset adType still yields "adtype=" with an empty
	 * value.
	 */
	private String publisherId = "";

	private String adType = "";

	public AdRequest(String publisherId) {
		this.publisherId = publisherId;
	}

	public final String getPublisherId() {
		return publisherId;
	}

	public final void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}

	public final String getAdType() {
		return adType;
	}

	public final void setAdType(String adType) {
		this.adType = adType;
	}

	public final void setAdExtra(String identity) {
	}

	@Override
	public final StringBuffer buildRequestUrl(Context context) {
		StringBuffer buf = buildParams(context, publisherId);
		buf.append("&");
		buf.append("adtype=");
		buf.append(adType);
		// The order is fixed: the buildParams output, then adtype, then whatever the parent class
		// adds.
		buf.append(super.buildRequestUrl(context));
		Logger.debug(tag, buf.toString());
		return buf;
	}

}

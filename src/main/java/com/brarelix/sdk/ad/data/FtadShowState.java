package com.brarelix.sdk.ad.data;

/**
 * Why an ad view shows no ad.
 */
public enum FtadShowState {
	/** The answer held no ad this view can show. */
	ad_content_error
}

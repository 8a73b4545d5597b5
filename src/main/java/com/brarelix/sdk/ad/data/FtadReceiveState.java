package com.brarelix.sdk.ad.data;

/**
 * Why an ad view did not take an ad.
 */
public enum FtadReceiveState {
	/** The ad cannot be shown by this view, or the view is busy with an open ad. */
	ad_content_error
}

/*
 * Stand-in for the madhouse ad SDK's listener (the SDK itself is not served by any registry).
 * Only the members the app calls.
 */
package com.madhouse.android.ads;

public interface AdListener {
	/** event 1: a new ad is shown; 2: no ad could be had. */
	void onAdEvent(AdView adView, int event);

	void onAdFullScreenStatus(boolean isFullScreen);
}

/*
 * Stand-in for Apache Cordova's web view (see DroidGap): a plain WebView with the one call
 * BrowserActivity adds.
 */
package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
	public CordovaWebView(Context context) {
		super(context);
	}

	/**
	 * Cordova lets only pages on this list reach its plugin bridge; the stand-in has no bridge, so
	 * there is nothing to keep.
	 */
	public void addWhiteListEntry(String origin, boolean subdomains) {
	}
}

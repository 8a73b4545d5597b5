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
	 * Cordova's own client checks links against this list; here every page loads, as with the
	 * "*" entry BrowserActivity makes, so there is nothing to keep.
	 */
	public void addWhiteListEntry(String origin, boolean subdomains) {
	}
}

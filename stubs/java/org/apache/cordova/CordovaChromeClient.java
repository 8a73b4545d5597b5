/*
 * Stand-in for Apache Cordova's chrome client (see DroidGap): a plain WebChromeClient made for a
 * DroidGap activity.
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {
	public CordovaChromeClient(DroidGap ctx) {
	}
}

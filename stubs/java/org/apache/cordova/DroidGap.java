/*
 * Stand-in for the Apache Cordova 2.x activity that BrowserActivity extends (no registry serves a
 * version with this API): only the members BrowserActivity calls. init() makes a real WebView,
 * appView, the content of the screen, loadUrl() loads into it, and showSplashScreen() shows a
 * plain dialog for the given time.
 */
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

public class DroidGap extends Activity {
	protected CordovaWebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar: "showTitle" is never turned on.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Puts a hidden appView on a black screen, for the activity to show. */
	public void init() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		appView = new CordovaWebView(this);
		appView.setVisibility(View.INVISIBLE);
		root.addView(appView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		setContentView(root);
	}

	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	public void setBooleanProperty(String name, boolean value) {
		getIntent().putExtra(name, value);
	}

	/**
	 * If init() was not called first, appView is null and this throws; Cordova's DroidGap calls
	 * init() itself when appView is still null.
	 */
	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	protected void showSplashScreen(int time) {
		final Dialog splash = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		splash.setCancelable(false);
		splash.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				splash.dismiss();
			}
		}, time);
	}
}

package com.brarelix.sdk.base.jumpview;

import android.webkit.WebView;

public interface WebViewListener {

	void onPageStarted(WebView view, String url);

	void onPageFinished(WebView view, String url);

	void onProgressChanged(WebView view, int newProgress);
}

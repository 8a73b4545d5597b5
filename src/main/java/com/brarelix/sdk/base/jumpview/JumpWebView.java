package com.brarelix.sdk.base.jumpview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view the SDK shows ad pages in; pages open inside it.
 */
public class JumpWebView extends WebView {

	public JumpWebView(Context context) {
		super(context);
		setWebViewClient(new WebViewClient());
	}
}

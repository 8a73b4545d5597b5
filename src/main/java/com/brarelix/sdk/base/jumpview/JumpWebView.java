package com.brarelix.sdk.base.jumpview;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view the SDK shows ad pages in; pages open inside it. Page loading goes to its
 * WebViewListener and a page's window.close() to its CloseRequestListener.
 */
public class JumpWebView extends WebView {

	private WebViewListener webViewListener;

	private CloseRequestListener closeRequestListener;

	public JumpWebView(Context context) {
		super(context);
		// window.close() reaches onCloseWindow only from script.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (webViewListener != null) {
					webViewListener.onPageStarted(view, url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (webViewListener != null) {
					webViewListener.onPageFinished(view, url);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (webViewListener != null) {
					webViewListener.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onCloseWindow(WebView window) {
				if (closeRequestListener != null) {
					closeRequestListener.onCloseRequested();
				}
			}
		});
	}

	public final void setWebViewListener(WebViewListener listener) {
		webViewListener = listener;
	}

	public final void setCloseRequestListener(CloseRequestListener listener) {
		closeRequestListener = listener;
	}
}

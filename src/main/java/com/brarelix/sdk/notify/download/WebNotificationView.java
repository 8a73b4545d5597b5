/*
 * Shows a web page inside the jump view. initView adds a JumpWebView wired back to this class, and
 * onShow loads the url and clears the system notification. The first finished page reports a stat,
 * and a close request from the page dismisses the view.
 */
package com.brarelix.sdk.notify.download;

import android.app.NotificationManager;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.brarelix.sdk.base.jumpview.CloseRequestListener;
import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.jumpview.JumpWebView;
import com.brarelix.sdk.base.jumpview.WebViewListener;
import com.brarelix.sdk.base.stat.StatEvent;
import com.brarelix.sdk.base.tool.CommonUtils;
import com.brarelix.sdk.base.viewtool.FtViewHelper;
import com.brarelix.sdk.notify.report.StatReporter;

public final class WebNotificationView extends JumpView implements WebViewListener, CloseRequestListener {

	private JumpWebView webView;

	private String url;

	/**
	 * Cleared on the first onPageFinished, so this stat is sent once per view.
	 */
	private boolean statPending = true;

	private int notificationId;

	private String clickStatUrl;

	@Override
	protected final void onShow() {
		super.onShow();
		if (webView != null) {
			// Runs on each onShow, so showing the view again reloads the url.
			webView.loadUrl(this.url);
		}
		// 清除notification
		Object nmObj = getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels only for id 0 or above; the factory's default of 0 for a missing id still passes
		// this check.
		if (nmObj != null && (nmObj instanceof NotificationManager) && notificationId >= 0) {
			((NotificationManager) nmObj).cancel(notificationId);
		}
	}

	public WebNotificationView(Context context) {
		super(context);
	}

	// 根据传入参数构造View组件
	@Override
	protected final void initView(Context context, AttributeSet attrs) {
		webView = new JumpWebView(context);
		webView.setWebViewListener(this);
		webView.setCloseRequestListener(this);
		addView(webView, FtViewHelper.fflayout);
	}

	// 页面加载进度回调
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
	}

	// 只在首次回调时上报统计
	@Override
	public final void onPageFinished(WebView view, String url) {
		if (statPending) {
			statPending = false;
			// Stat code 1, the same code DownloadNotificationView reports on show.
			StatEvent statEvent = new StatEvent("2", clickStatUrl, CommonUtils.getStatUrl(1), 0);
			StatReporter.report(getContext(), statEvent);
		}
	}

	@Override
	public final void onCloseRequested() {
		// Without a listener, a close request from the page does nothing.
		if (jumpViewListener != null) {
			jumpViewListener.onJumpViewDismiss(this);
		}
	}

	// 页面开始加载
	@Override
	public final void onPageStarted(WebView view, String url) {
	}

	@Override
	protected final boolean isAllowBack() {
		return true;
	}

	public final void setNotificationId(int id) {
		this.notificationId = id;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setClickStatUrl(String url) {
		this.clickStatUrl = url;
	}
}

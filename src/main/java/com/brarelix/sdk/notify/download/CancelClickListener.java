/*
 * Handles the cancel button: the view's listener, when set, dismisses the view, and then a cancel
 * stat is reported.
 */
package com.brarelix.sdk.notify.download;

import android.view.View;


/*
 * 点击“取消”按钮的监听类
 */
final class CancelClickListener implements View.OnClickListener {

	private DownloadNotificationView view;

	CancelClickListener(DownloadNotificationView view) {
		super();
		this.view = view;
	}

	// 关闭当前View并上报取消
	@Override
	public final void onClick(View v) {
		if (view.jumpViewListener != null) {
			view.jumpViewListener.onJumpViewDismiss(view);
		}
		// Reported even when no listener is set.
		this.view.reportStat(6);
	}
}

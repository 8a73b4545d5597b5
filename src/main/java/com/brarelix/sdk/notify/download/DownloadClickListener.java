package com.brarelix.sdk.notify.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brarelix.sdk.base.sys.FtService;

/*
 * 点击“下载安装”按钮的监听类
 */
final class DownloadClickListener implements View.OnClickListener {

	private DownloadNotificationView view;

	DownloadClickListener(DownloadNotificationView view) {
		super();
		this.view = view;
	}

	// 处理监听逻辑
	@Override
	public final void onClick(View v) {
		// 关闭当前View
		// Dismisses first, then hands the view's fields to DownloadService; these key names are
		// what the service side reads.
		if (view.jumpViewListener != null) {
			view.jumpViewListener.onJumpViewDismiss(view);
		}
		// 启动下载服务组件下载应用
		Bundle bundle = new Bundle();
		bundle.putString("downloadclickstat", view.clickStatUrl);//下载点击上报
		bundle.putString("downloadpkgname", view.pkgName);//下载所需包名
		bundle.putString("downloadtitle", view.title);//下载所需应用名
		bundle.putString("downloadurl", view.downloadUrl);//下载所需url
		bundle.putInt("downloadnotiid", view.notificationId);//通知的id
		FtService.sendIntentToFtService(this.view.getContext(), bundle, DownloadService.class);
		// Stat type 2, the download click.
		this.view.reportStat(2);
		// 清除notification
		((NotificationManager) this.view.getContext().getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(this.view.notificationId);
	}
}

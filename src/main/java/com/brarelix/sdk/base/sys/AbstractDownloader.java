/*
 * Downloads one APK on a background thread and shows a notification whose progress bar is driven
 * by the download callbacks. When the download finishes, it launches the system installer and
 * registers a receiver that opens the app once its package is added. init must run before
 * startDownload, because the thread reads context, url, pkgName and title set there. The thread
 * fills apkFileName, and onDownFinished reads it later to build the install path. notification,
 * notificationId, progress and totalLength are shared between the notification code and the
 * callbacks. destroy releases the receiver and the install timer, and a matching open callback
 * calls finish.
 */
package com.brarelix.sdk.base.sys;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.brarelix.sdk.base.config.StorageConfig;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.net.FtHttpDownProgressListener;
import com.brarelix.sdk.base.session.AppInfo;
import com.brarelix.sdk.base.stat.StatEvent;
import com.brarelix.sdk.base.tool.CommonUtils;

import java.io.File;
import java.util.Timer;

/**
 * 下载器基类.
 * 
 * 单个下载任务完成后，就结束自身生命周期.
 */
public abstract class AbstractDownloader extends BaseTask implements
		FtHttpDownProgressListener, PkgOpenListener {

	protected Context context;

	/**
	 * Latest value from onDownProgressChanged; updateProgressNotification compares it with
	 * totalLength to choose a determinate or indeterminate bar.
	 */
	private int progress;
	/**
	 * Set only by onTotalLengthGet and stays 0 until that callback arrives.
	 */
	private int totalLength;
	/** 统计的id */
	private String clickStat;
	String title;
	/** 下载地址 */
	String url;
	String pkgName;
	String apkFileName;

	Notification notification;
	int notificationId;
	static final String TAG = AbstractDownloader.class.getSimpleName();
	/** 广播接受器，接收APK的安装广播 */
	private PkgInstallReceiver receiver;
	/**
	 * Id read from the input key downloadnotiid and cancelled after an open callback; it is
	 * separate from notificationId, which belongs to the progress notification.
	 */
	private int notiId;
	/** 定时器，开始安装2分钟后执行 */
	private Timer timer;
	/**
	 * Last value of progress * 50 / totalLength; the notification is redrawn only when this
	 * changes.
	 */
	private int lastPercent = 0;
	/**
	 * Time of the last progress check; callbacks within 1000 ms of it only store progress.
	 */
	private long lastUpdateTime = 0;

	/**
	 * 从URL中截取文件名称
	 */
	static String getApkName(String url) {
		// Takes the text after the last slash, prefixes ftad and lowercases it, so .../Game.APK
		// gives ftadgame.apk. An invalid url, or a name with no dot or not ending in apk, gives
		// null, and DownloadThread then falls back to pkgName plus .apk.
		Logger.debug(TAG, "getApkName");
		if (CommonUtils.isValidUrl(url)) {
			String[] split = url.split("/");
			if (split == null || split.length == 0)
				return null;
			String fileName = "ftad" + split[split.length - 1];
			fileName = fileName.toLowerCase();
			if (fileName.indexOf('.') != -1 && fileName.endsWith("apk")) {
				return fileName;
			}
		}
		return null;
	}

	/**
	 * 开始下载APK，在单独的线程中执行
	 */
	public final void startDownload() {
		// Returns at once; the notification, download and install steps all start from
		// DownloadThread.
		Log.v(TAG, "start");
		new DownloadThread(this).start();
	}

	/**
	 * 显示下载时notification.
	 */
	static void showDownloadNotification(AbstractDownloader d) {
		// Posts nothing unless all four resource ids resolve and the service is a
		// NotificationManager; in that case d.notification stays null and later progress updates
		// do nothing.
		Context context = d.context;
		Object systemService = context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int layoutId = CommonUtils.getResourceId(context, "layout",
				"ftnotification");
		int iconId = CommonUtils.getResourceId(context, "id", "ft_panel_icon");
		int picId = CommonUtils.getResourceId(context, "id", "ft_panel_pic");
		int titleId = CommonUtils.getResourceId(context, "id",
				"ft_panel_down_title");
		if (layoutId != 0 && iconId != 0 && picId != 0 && titleId != 0
				&& systemService != null
				&& systemService instanceof NotificationManager) {
			NotificationManager manager = (NotificationManager) systemService;
			// 初始化通知ID
			d.notificationId = NotificationIds.nextNotificationId(context);
			// 初始化通知内容
			Notification mNotification = new Notification(
					android.R.drawable.stat_sys_download, d.title,
					System.currentTimeMillis());
			// Sound is set only when ads are enabled; updateProgressNotification later clears
			// defaults so progress redraws stay silent.
			if (AppInfo.isAdEnabled())
				mNotification.defaults = Notification.DEFAULT_SOUND;
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			// Using the notification id as request code with FLAG_CANCEL_CURRENT gives each
			// download its own PendingIntent to FtService.
			PendingIntent pendingIntent = PendingIntent.getService(context,
					d.notificationId,
					new Intent(context, FtService.class),
					PendingIntent.FLAG_CANCEL_CURRENT);
			mNotification.contentIntent = pendingIntent;
			RemoteViews contentView = new RemoteViews(
					AppInfo.getPackageName(context), layoutId);
			// Icon and picture views are hidden, so only the title and progress bar show.
			contentView.setViewVisibility(iconId, View.GONE);
			contentView.setViewVisibility(picId, View.GONE);
			contentView.setTextViewText(titleId,
					CommonUtils.joinStrings("正在下载：", d.title));
			d.notification = mNotification;
			mNotification.contentView = contentView;
			manager.notify(d.notificationId, mNotification);
		}
	}

	@Override
	public final void init(Context context, Bundle input) {
		// Only copies input values; with a null bundle url and pkgName stay null, and
		// DownloadThread skips the download and calls finish.
		this.context = context;
		if (input != null) {
			clickStat = input.getString("downloadclickstat");
			title = input.getString("downloadtitle");
			url = input.getString("downloadurl");
			pkgName = input.getString("downloadpkgname");
			notiId = input.getInt("downloadnotiid");
		}
	}

	protected abstract void reportEvent(StatEvent e);

	/**
	 * 删除指定ID的通知.
	 * 
	 * @param notificationId 通知ID
	 */
	private void cancelNotification(int notificationId) {
		// Ids of 0 or below are skipped, which covers a missing downloadnotiid because
		// Bundle.getInt returns 0.
		if (notificationId > 0) {
			Object systemService = context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (systemService != null
					&& systemService instanceof NotificationManager) {
				NotificationManager manager = (NotificationManager) systemService;
				manager.cancel(notificationId);
			}
		}
	}

	private void reportStat(int type) {
		// The stat url comes from CommonUtils.getStatUrl for the given type, and the subclass
		// decides how the event is sent.
		StatEvent e = new StatEvent("2", clickStat,
				CommonUtils.getStatUrl(type), 0);
		reportEvent(e);
	}

	/**
	 * 清除下载时的notification
	 */
	final void dismissNotification() {
		Object systemService = context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (systemService != null
				&& systemService instanceof NotificationManager) {
			NotificationManager manager = (NotificationManager) systemService;
			manager.cancel(notificationId);
		}
	}

	@Override
	public final void destroy() {
		// The receiver exists only after onDownFinished, so before that nothing is unregistered.
		if (context != null && receiver != null)
			context.unregisterReceiver(this.receiver);
		if (timer != null) {
			// Cancelling stops the install timeout if it has not run yet.
			timer.cancel();
			timer.purge();
			timer = null;
		}
		Logger.debug(TAG, "destroy");
	}

	/**
	 * 下载好的APP在打开成功后被回调
	 */
	@Override
	public final void onOpenSuccess(String pkgName) {
		Log.v(TAG, "openSuccess");
		// A callback for another package only cancels the notification; only the matching package
		// reports type 7 and ends this downloader.
		if (!TextUtils.isEmpty(pkgName) && pkgName.equals(this.pkgName)) {
			reportStat(7);
			// 销毁打开了某一个APP的下载器对象
			this.finish();
		}
		cancelNotification(notiId);
	}

	/**
	 * 下载好的APP在打开失败时被回调
	 */
	@Override
	public final void onOpenFailed(String pkgName) {
		Log.v(TAG, "openFailed");
		if (!TextUtils.isEmpty(pkgName) && pkgName.equals(this.pkgName)) {
			// 销毁打开了某一个APP的下载器对象
			this.finish();
		}
		cancelNotification(notiId);
	}

	@Override
	public void onDownFinished() {
		Logger.debug(TAG, "onDownFinished");
		// The path built next matches the apk directory and apkFileName that DownloadThread wrote
		// to.
		dismissNotification();

		String apkPath = CommonUtils.joinStrings(
				StorageConfig.getDirPath("apk"), File.separator,
				this.apkFileName);
		// 安装
		receiver = new PkgInstallReceiver();
		// The receiver is registered before installPkg opens the installer, so the package-added
		// broadcast arrives while it is listening.
		receiver.addPendingPackage(this.pkgName);
		receiver.setListener(this);
		context.registerReceiver(receiver,
				PkgInstallReceiver.createPackageAddedFilter());
		FtPkgHelper.installPkg(context, apkPath);
		// 启动定时器，2分钟后执行
		timer = new Timer();
		// After 120 * 1000 = 120000 ms, InstallTimeoutTask runs with this downloader unless
		// destroy cancels it first.
		timer.schedule(new InstallTimeoutTask(this), 120 * 1000);
		reportStat(8);
	}

	@Override
	public void onDownProgressChanged(int progress) {
		Logger.debug(TAG, "onDownProgressChanged:" + progress);
		this.progress = progress;
		// Progress is throttled to one check per second; for example, progress 300 of totalLength
		// 1000 gives 300 * 50 / 1000 = 15, and the notification is redrawn only if 15 differs from
		// lastPercent.
		if ((System.currentTimeMillis() - lastUpdateTime) > 1000) {
			lastUpdateTime = System.currentTimeMillis();
			if (this.progress <= totalLength) {
				int newPercent = (progress * 50) / totalLength;
				if (newPercent != lastPercent) {
					lastPercent = newPercent;
					updateProgressNotification();
				}
			} else {
				int newPercent = (progress * 50) / totalLength;
				if (newPercent != lastPercent) {
					lastPercent = newPercent;
					updateProgressNotification();
				}
			}
		}
	}

	/**
	 * 更新notification上面的进度条
	 */
	private void updateProgressNotification() {
		Object systemService = context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 获取notification进度条的view
		int progressId = CommonUtils.getResourceId(context, "id",
				"ft_panel_down_progress");
		// Needs the progress view id and the notification from showDownloadNotification; without
		// them the call does nothing.
		if (progressId != 0 && systemService != null
				&& systemService instanceof NotificationManager) {
			NotificationManager manager = (NotificationManager) systemService;
			if (notification != null) {
				if (notification.contentView != null) {
					notification.defaults = 0;// 默认无任何提示
					// Within totalLength the bar shows progress out of totalLength; past it, as
					// when no length has arrived and totalLength is still 0, the bar is set to
					// indeterminate.
					if (progress <= totalLength) {
						notification.contentView.setProgressBar(progressId,
								totalLength, progress, false);
					} else { // 不确定当前进度
						notification.contentView.setProgressBar(progressId,
								totalLength, progress, true);
					}
					manager.notify(notificationId, notification);

				}
			}
		}
	}

	@Override
	public void onTotalLengthGet(int length) {
		Logger.debug(TAG, "onTotalLengthGet:" + length);
		// Redraws at once so the bar gets its maximum before the next progress update.
		this.totalLength = length;
		updateProgressNotification();
	}
}

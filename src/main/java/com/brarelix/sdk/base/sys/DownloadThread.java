/*
 * Runs one download for its AbstractDownloader: it picks the APK file name, posts the notification
 * and writes the URL to the apk directory, passing progress back to the owner. On success it
 * returns and leaves the owner alive for the install step. An invalid url, an empty pkgName or a
 * failed download ends with owner.finish.
 */
package com.brarelix.sdk.base.sys;

import android.text.TextUtils;

import com.brarelix.sdk.base.config.StorageConfig;
import com.brarelix.sdk.base.net.FtHttp;
import com.brarelix.sdk.base.tool.CommonUtils;

/**
 * 下载线程
 * 
 */
final class DownloadThread extends Thread {

	private AbstractDownloader owner;

	DownloadThread(AbstractDownloader owner) {
		this.owner = owner;
	}

	/**
	 * The actually call to run the thread.
	 */
	@Override
	public final void run() {
		if (CommonUtils.isValidUrl(owner.url) && !TextUtils.isEmpty(owner.pkgName)) {
			owner.apkFileName = AbstractDownloader.getApkName(owner.url);
			// For example, with pkgName com.a.b and no usable name in the url, the file becomes
			// com.a.b.apk.
			if (TextUtils.isEmpty(owner.apkFileName))
				owner.apkFileName = CommonUtils.joinStrings(owner.pkgName,
						".apk");
			// 显示通知
			AbstractDownloader.showDownloadNotification(owner);
			boolean downloaded = FtHttp.downloadDataToFile(owner.context, owner.url, StorageConfig
					.getDirPath("apk"), owner.apkFileName, owner);
			if (!downloaded) {
				owner.dismissNotification();
			} else {
				return;
			}
		}
		owner.finish();
	}
}

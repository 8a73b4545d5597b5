/*
 * Service started by DownloadClickListener that runs the download through AbstractDownloader and
 * forwards each stat event it reports to StatReporter with its context.
 */
package com.brarelix.sdk.notify.download;

import com.brarelix.sdk.base.stat.StatEvent;
import com.brarelix.sdk.base.sys.AbstractDownloader;
import com.brarelix.sdk.notify.report.StatReporter;

/**
 * 下载安装按钮对应的Service，供DownloadNotificationView使用。
 */
public class DownloadService extends AbstractDownloader {

	public DownloadService() {
		super();
	}

	@Override
	protected final void reportEvent(StatEvent event) {
		StatReporter.report(context, event);
	}
}

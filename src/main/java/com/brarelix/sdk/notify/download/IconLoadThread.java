/*
 * Off the UI thread, loads the banner from the disk cache by bitmapUrl into the view, then posts
 * IconUpdateTask to show it.
 */
package com.brarelix.sdk.notify.download;

import com.brarelix.sdk.base.bitmap.BitmapDiskCache;

final class IconLoadThread extends Thread {

	DownloadNotificationView view;

	IconLoadThread(DownloadNotificationView view) {
		super();
		this.view = view;
	}

	@Override
	public final void run() {
		view.downBitmap = BitmapDiskCache.loadDiskBitmap(this.view.bitmapUrl);
		this.view.post(new IconUpdateTask(this));
	}
}

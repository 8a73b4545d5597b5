/*
 * Runs on the view's UI thread through post and puts the loaded downBitmap into bannerView when
 * that widget exists.
 */
package com.brarelix.sdk.notify.download;

final class IconUpdateTask implements Runnable {

	private IconLoadThread loader;

	IconUpdateTask(IconLoadThread loader) {
		super();
		this.loader = loader;
	}

	@Override
	public final void run() {
		if (this.loader.view.bannerView != null) {
			this.loader.view.bannerView.setImageBitmap(this.loader.view.downBitmap);
		}
	}

}

package com.brarelix.sdk.base.sys;

import java.util.TimerTask;

/**
 * Ends a downloader that waited in vain for its app to be installed.
 */
final class InstallTimeoutTask extends TimerTask {

	private AbstractDownloader owner;

	InstallTimeoutTask(AbstractDownloader owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.finish();
	}
}

package com.brarelix.sdk.notify.report;

import android.content.Context;
import android.text.TextUtils;

import com.brarelix.sdk.base.net.FtHttp;
import com.brarelix.sdk.base.stat.StatEvent;
import com.brarelix.sdk.base.tool.CommonUtils;

/**
 * Sends stat events.
 */
public final class StatReporter {

	/**
	 * A GET on the event's URL with its stat name as query, on a thread of its own; an event
	 * without a URL is dropped.
	 */
	public static final void report(Context context, final StatEvent event) {
		if (event == null || !CommonUtils.isValidUrl(event.url)) {
			return;
		}
		new Thread() {
			public void run() {
				String url = event.url;
				if (!TextUtils.isEmpty(event.statName)) {
					url = url + (url.indexOf('?') < 0 ? "?" : "&") + event.statName;
				}
				FtHttp.getData(url);
			}
		}.start();
	}
}

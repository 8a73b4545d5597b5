/*
 * Hands out notification ids from a counter stored in SdkConfigPrefs under notificationnum, so the
 * first id with nothing stored is 100000001. The method is synchronized, so concurrent calls in
 * one process do not read the same stored value.
 */
package com.brarelix.sdk.base.sys;

import android.content.Context;

import com.brarelix.sdk.base.config.SdkConfigPrefs;

/**
 * 广告下载时产生的通知
 * 
 */
public final class NotificationIds {

	public final static synchronized int nextNotificationId(Context context) {
		int result = SdkConfigPrefs.getInt(context, "notificationnum",
				100000000) + 1;
		SdkConfigPrefs.putInt(context, "notificationnum", result);
		return result;
	}
}

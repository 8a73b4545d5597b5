/*
 * Reads the screen size and the line-1 phone number of the device.
 */
package com.brarelix.sdk.base.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class FtDevice {

	/**
	 * Display width in px.
	 */
	public static final int getScreenWidth(Context context) {
		// Follows the current orientation, as the display metrics do.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Display height in px.
	 */
	public static final int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Line-1 number, or null without a context or the permission.
	 */
	public static final String getPhoneNumber(Context context) {
		if (context == null) {
			return null;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may itself return null or an empty string, which is passed through.
			return tm != null ? tm.getLine1Number() : null;
		} catch (SecurityException e) {
			return null;
		}
	}
}

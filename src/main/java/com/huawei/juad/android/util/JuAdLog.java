/*
 * Wraps android.util.Log. v and e print only when the shared static debug flag is true and swallow
 * any exception, while w always logs and returns Log's result.
 */
package com.huawei.juad.android.util;

import android.util.Log;

public class JuAdLog {

	public static boolean debug = false;

	public static void v(String tag, String log) {
		try {
			if (debug) {
				Log.v(tag, log);
			}
		} catch (Exception e) {
		}
	}

	public static void e(String tag, String log) {
		try {
			if (debug) {
				Log.e(tag, log);
			}
		} catch (Exception e) {
		}
	}

	public static int w(String tag, String msg) {

		return Log.w(tag, msg);
	}
}

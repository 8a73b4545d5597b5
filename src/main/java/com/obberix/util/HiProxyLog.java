/*
 * Wraps android.util.Log so that v and e print only while the static debug flag is true, while w
 * always logs and returns Log's result.
 */
package com.obberix.util;

import android.util.Log;

//日志信息，由debug字段控制
public class HiProxyLog {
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
		return android.util.Log.w(tag, msg);
	}
}

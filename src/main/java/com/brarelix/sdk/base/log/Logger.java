package com.brarelix.sdk.base.log;

import android.util.Log;

/**
 * Static wrappers over android.util.Log.
 */
public final class Logger {

	public static final void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static final void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static final void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static final void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static final void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}

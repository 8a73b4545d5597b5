/*
 * Static wrappers around android.util.Log under one tag; debug output is gated, while info and
 * error always go out.
 */
package com.common;

import android.util.Log;

/** The SDK's debug log. */
public class DebugLog {
    private static final String TAG = "iMocha";

    /** Off unless the tag's level is set to DEBUG, as it runs for every microphone buffer. */
    public static void debug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(Throwable e) {
        // Logs the fixed message together with the throwable's stack trace.
        Log.e(TAG, "error", e);
    }
}

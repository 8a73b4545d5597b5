package com.common;

import android.util.Log;

/** The SDK's debug log. */
public class DebugLog {
    private static final String TAG = "iMocha";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(Throwable e) {
        Log.e(TAG, "error", e);
    }
}

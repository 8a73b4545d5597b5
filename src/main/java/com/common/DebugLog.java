package com.common;

import android.util.Log;

/** The SDK's debug log. */
public class DebugLog {
    private static final String TAG = "iMocha";

    public static void debug() {
    }

    public static void info() {
    }

    public static void error(Throwable e) {
        Log.e(TAG, "error", e);
    }
}

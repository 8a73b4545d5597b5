/*
 * Typed get and put wrappers over the single "FractalSdkConfig" preferences file, which is opened
 * through PrefsHelper on every call. When the key is empty, the context is null or the file cannot
 * be opened, the getters fall back to the caller's default and the setters report false instead of
 * failing.
 */
package com.brarelix.sdk.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class SdkConfigPrefs {

    private final static String name = "FractalSdkConfig";

    /**
     * SharedPreferences throws ClassCastException if the key holds another type, e.g. a value
     * written by putString and read here.
     */
    public static final int getInt(Context context, String key, int defValue) {
        int result = defValue;

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            final SharedPreferences prefs = PrefsHelper.getPreferences(context, name);
            if (prefs != null) {
                result = prefs.getInt(key, defValue);
            }
        }
        return result;
    }

    public static final long getLong(Context context, String key, long defValue) {
        long result = defValue;

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            final SharedPreferences prefs = PrefsHelper.getPreferences(context, name);
            if (prefs != null) {
                result = prefs.getLong(key, defValue);
            }
        }
        return result;
    }

    public static final String getString(Context context, String key, final String defValue) {
        String result = defValue;

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            final SharedPreferences prefs = PrefsHelper.getPreferences(context, name);
            if (prefs != null) {
                result = prefs.getString(key, defValue);
            }
        }
        return result;
    }

    public static final boolean putInt(Context context, String key, int value) {
        boolean result = false;

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            final SharedPreferences.Editor editor = PrefsHelper.getEditor(context, name);
            if (editor != null) {
                editor.putInt(key, value);
                // commit writes synchronously and returns whether the write reached storage, which
                // becomes the result here; on the main thread it blocks for disk I/O.
                result = editor.commit();
            }
        }
        return result;
    }

    public static final boolean putLong(Context context, String key, long value) {
        boolean result = false;

        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key)) {
            final SharedPreferences.Editor editor = PrefsHelper.getEditor(context, name);
            if (editor != null) {
                editor.putLong(key, value);
                result = editor.commit();
            }
        }

        return result;
    }

    public static final boolean putString(Context context, String key, String value) {
        boolean result = false;

        // A null value is refused and returns false, so a key cannot be cleared through this
        // method; an empty string is stored as is.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(key) && value != null) {
            final SharedPreferences.Editor editor = PrefsHelper.getEditor(context, name);
            if (editor != null) {
                editor.putString(key, value);
                result = editor.commit();
            }
        }

        return result;
    }

}

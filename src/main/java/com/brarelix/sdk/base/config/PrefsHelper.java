/*
 * Opens a named private SharedPreferences file or its editor, and returns null when the context is
 * null or the name is empty so that callers can skip the read or write.
 */
package com.brarelix.sdk.base.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class PrefsHelper {
    static final SharedPreferences getPreferences(Context context, String prefsName) {
        if (context != null && !TextUtils.isEmpty(prefsName)) {
            return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    /**
     * Each call gives a new editor, whose changes stay pending until the caller commits or applies
     * them.
     */
    public static final SharedPreferences.Editor getEditor(Context context, String prefsName) {
        final SharedPreferences prefs = getPreferences(context, prefsName);
        return prefs != null ? prefs.edit() : null;
    }
}

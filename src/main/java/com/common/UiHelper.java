/*
 * Returns a short toast that is not yet shown; the caller must call show() on it.
 */
package com.common;

import android.content.Context;
import android.widget.Toast;

/** Builds the SDK's user messages; call on the main thread. */
public class UiHelper {
    public static Toast createToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}

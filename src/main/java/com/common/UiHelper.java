package com.common;

import android.content.Context;
import android.widget.Toast;

/** Builds the SDK's user messages; call on the main thread. */
public class UiHelper {
    private static UiHelper instance;

    public static UiHelper getInstance() {
        if (instance == null) {
            instance = new UiHelper();
        }
        return instance;
    }

    public static Toast createToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}

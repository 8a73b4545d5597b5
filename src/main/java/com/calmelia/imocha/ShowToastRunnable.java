/*
 * Shows a toast with the given text in the context held by the download when run, and does nothing
 * when that reference yields null.
 */
package com.calmelia.imocha;

import android.content.Context;

final class ShowToastRunnable implements Runnable {
    private IMochaDownload download;
    private final String text;

    ShowToastRunnable(IMochaDownload download, String text) {
        this.download = download;
        this.text = text;
    }

    @Override
    public final void run() {
        Context c = this.download.contextRef.get();
        if (c != null) {
            com.common.UiHelper.createToast(c, this.text).show();
        }
    }
}

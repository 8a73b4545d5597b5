/*
 * Shows a fixed download-failed toast in the download's context when run; nothing is shown if that
 * context reference returns null.
 */
package com.calmelia.imocha;

import android.content.Context;

final class ShowDownloadFailedToast implements Runnable {
    private IMochaDownload download;

    ShowDownloadFailedToast(IMochaDownload download) {
        this.download = download;
    }

    @Override
    public final void run() {
        Context c = this.download.contextRef.get();
        if (c != null) {
            com.common.UiHelper.createToast(c, "下载失败").show();
        }
    }
}

package com.calmelia.imocha;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

/**
 * Fetches a file the ad's page offers into the app's download folder off the main thread, and
 * tells the user by toasts on the main thread.
 */
final class IMochaDownload implements Runnable {
    WeakReference<Context> contextRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private final File file;

    IMochaDownload(Context context, String url, String fileName) {
        this.contextRef = new WeakReference<Context>(context);
        this.url = url;
        this.file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
    }

    void start() {
        handler.post(new ShowToastRunnable(this, "开始下载 " + file.getName()));
        new Thread(this).start();
    }

    @Override
    public final void run() {
        try {
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("status " + response.getStatusLine().getStatusCode());
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(EntityUtils.toByteArray(response.getEntity()));
            out.close();
            handler.post(new ShowToastRunnable(this, "下载完成 " + file.getName()));
        } catch (IOException e) {
            com.common.DebugLog.error(e);
            handler.post(new ShowDownloadFailedToast(this));
        }
    }
}

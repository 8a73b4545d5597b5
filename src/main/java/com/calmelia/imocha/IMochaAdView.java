package com.calmelia.imocha;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.SAXException;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * The imocha banner. downloadAd() asks the ad server for an ad of the app's ad space off the main
 * thread, saves and shows its image, and reports each result to the listener on the main thread.
 * A tap reports adWillInteract, pings the ad's tracking URL and opens its page in
 * IMochaBrowserActivity.
 */
public class IMochaAdView extends ImageView implements IMochaAd {
    static String adUrl = "http://imocha.example/imocha/ad";

    IMochaAdListener eventListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adSpaceId;
    private String appId;
    private boolean testMode;
    private boolean refresh;
    private int[] iconIds;

    public IMochaAdView(Context context, String adSpaceId) {
        super(context);
        this.adSpaceId = adSpaceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setIconId(int[] iconIds) {
        this.iconIds = iconIds;
    }

    public void setIMochaAdListener(IMochaAdListener listener) {
        eventListener = listener;
    }

    public void downloadAd() {
        new Thread(new Runnable() {
            public void run() {
                dispatch(load());
            }
        }).start();
    }

    /** Posts the event, unless no listener is left to take it. */
    private void dispatch(IMochaEventCode code) {
        if (eventListener != null) {
            handler.post(new DispatchEventRunnable(this, code));
        }
    }

    private IMochaEventCode load() {
        HttpClient client = new DefaultHttpClient();
        AdResponseHandler ad = new AdResponseHandler();
        try {
            HttpResponse response = client.execute(new HttpGet(adUrl + "?app=" + Uri.encode(appId)
                    + "&space=" + Uri.encode(adSpaceId) + "&test=" + (testMode ? 1 : 0)));
            if (response.getStatusLine().getStatusCode() != 200) {
                return IMochaEventCode.downloadError;
            }
            ad.process(getContext(), response.getEntity().getContent());
        } catch (IOException e) {
            return IMochaEventCode.networkError;
        } catch (SAXException e) {
            return IMochaEventCode.parseError;
        } catch (ParserConfigurationException e) {
            return IMochaEventCode.parseError;
        }
        if (!"image".equals(ad.type)) {
            return IMochaEventCode.adTypeError;
        }
        byte[] image;
        try {
            HttpResponse response = client.execute(new HttpGet(ad.imageUrl));
            if (response.getStatusLine().getStatusCode() != 200) {
                return IMochaEventCode.downloadError;
            }
            image = EntityUtils.toByteArray(response.getEntity());
        } catch (Exception e) {
            return IMochaEventCode.downloadError;
        }
        File file = new File(getContext().getCacheDir(), "imocha_" + adSpaceId);
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(image);
            out.close();
        } catch (IOException e) {
            return IMochaEventCode.saveAdError;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return IMochaEventCode.downloadError;
        }
        show(bitmap, ad);
        return IMochaEventCode.adDownloadFinish;
    }

    private void show(final Bitmap bitmap, final AdResponseHandler ad) {
        handler.post(new Runnable() {
            public void run() {
                setImageBitmap(bitmap);
                setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dispatch(IMochaEventCode.adWillInteract);
                        new Thread(new PingUrlTask(ad.trackUrl)).start();
                        getContext().startActivity(new Intent(getContext(),
                                IMochaBrowserActivity.class).setData(Uri.parse(ad.clickUrl)));
                    }
                });
            }
        });
    }
}

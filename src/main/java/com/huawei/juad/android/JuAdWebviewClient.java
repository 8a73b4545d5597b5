/*
 * Routes web view events back to the owning JuAdView. Taps on network links open in
 * BrowserActivity instead of the banner. A finished page draws the frame and close button and
 * reports success. A load error reports failure code 0.
 */
package com.huawei.juad.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.juad.android.util.JuAdLog;

class JuAdWebviewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The cast holds because this client is attached only inside JuAdWebView.init.
        JuAdWebView juAdWebView = (JuAdWebView) view;
        JuAdView v = (JuAdView) juAdWebView.superViewReference.get();

        // isNetworkUrl accepts only http and https; any other scheme is logged and dropped.
        if (URLUtil.isNetworkUrl(url)) {
            Intent intent = new Intent(view.getContext(), BrowserActivity.class);
            intent.putExtra("url", url);
            try {
                view.getContext().startActivity(intent);
                // The click is reported only after startActivity returns; any exception is logged
                // instead.
                if (v.getAdListener() != null) {
                    v.getAdListener().onAdClick();
                }
            } catch (Exception e) {
                JuAdLog.e("JuAdWebviewClient", e.toString());
            }
        } else {
            Log.w("JuAdWebviewClient", "Wrong URL");
        }
        // Always true, so the banner never navigates away from the ad.
        return true;
    }

    @Override
    /**
     * @Description: 网页加载结束后执行的动作
     * 
     * @param view
     * @param url
     */
    public void onPageFinished(WebView view, String url) {
    	
    	Log.i("JuAdWebviewClient", "finish------------");
        JuAdWebView jview = (JuAdWebView) view;
        JuAdView v = (JuAdView) jview.superViewReference.get();
        // When the owner is gone, nothing is decorated or reported.
        if (v == null) {
            return;
        }
        // Both calls use the banner that onPostExecute created before this load started.
        v.addFrame();
        v.AddCloseButton();
        if (v.getAdListener() != null) {
            v.getAdListener().onReceiveAd();
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    	Log.i("JuAdWebviewClient", "start------------");
        super.onPageStarted(view, url, favicon);
    }

    @Override
    /**
     * @Description: 发生错误
     * 
     * @see: WebView#onReceivedError(android.webkit.WebView, int, java.lang.String, java.lang.String)
     */
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
    	Log.i("JuAdWebviewClient", "Error------------");
        JuAdWebView jview = (JuAdWebView) view;
        JuAdView v = (JuAdView) jview.superViewReference.get();
        if (v == null) {
            return;
        }
        if (v.getAdListener() != null) {
            // Always reports code 0, the same code as an empty response in DownloadAdTask,
            // whatever errorCode was.
            v.getAdListener().onReceiveFailed(0);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

}

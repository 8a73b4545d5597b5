/*
 * A web view that pulls an HTML fragment out of a script-style ad response and shows it as a page.
 * The web view client reaches the owning JuAdView through superViewReference to report load
 * results and clicks.
 */
package com.huawei.juad.android;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public class JuAdWebView extends WebView {

    private String url;

    /**
     * Package-private so JuAdWebviewClient can reach the owning JuAdView.
     */
    WeakReference<RelativeLayout> superViewReference;

    private JuAdWebviewClient juAdWebviewClient;

    private int bannerHeight;

    private int bannerWidth;

    /**
     * @param context
     *        上下文环境
     * @param apiKey
     *        用户key
     * @param superViewReference
     *        所属的广告视图
     */
    public JuAdWebView(Context context, String apiKey,
            WeakReference<RelativeLayout> superViewReference) {
        super(context);
        this.superViewReference = superViewReference;
        init(context);

        // The query carries the key, a fixed version string, then the height and width, in that
        // order.
        url = String.format("http://ads.example/result.ad?ADID=%s&v=%s&SzLen=%s&SzWid=%s", apiKey, "1.5.0", bannerHeight, bannerWidth);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

    }

    private void init(Context context) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName("UTF-8");
        juAdWebviewClient = new JuAdWebviewClient();
        setWebViewClient(juAdWebviewClient);

    }

    /**
     * @Description: juad webviewer显示广告
     * @param interfaceCode
     *            广告返回数据
     */
    public synchronized void showADOneTime(String interfaceCode) {
		Log.i("JuAdWebView", "showADOneTime");
		Log.i("JuAdWebView", interfaceCode);
		int i = interfaceCode.indexOf("document.write(");
		int j = interfaceCode.indexOf("\")");
		if(i != -1 && j != -1 && i < j){
			// i+16 skips the 15 marker characters and the opening quote: for
			// document.write("<b>hi</b>"), i is 0, j is 25, and the data is <b>hi</b>.
			String data = interfaceCode.substring(i+16, j);
			StringBuffer dataappend = new StringBuffer();
			dataappend.append("<html><body>");
			dataappend.append(data);
			dataappend.append("</body></html>");
			// With a null base URL, the finished load fires onPageFinished in JuAdWebviewClient.
			loadDataWithBaseURL(null, dataappend.toString(), "text/html", "UTF-8", null);
		}
    }

}

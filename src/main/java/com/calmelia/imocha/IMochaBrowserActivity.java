package com.calmelia.imocha;

import android.app.Activity;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The in-app browser for an ad's page (the intent's data): a title bar whose button slides a side
 * panel in and out, and the page, which may ask for microphone levels (iMocha.startMicrophone /
 * stopMicrophone, answered through its iMochaMicrophoneCallback) and offer downloads.
 */
public class IMochaBrowserActivity extends Activity {
    private static final long SLIDE_MILLIS = 300;
    private static final int SAMPLE_RATE = 8000;

    float recordBase = -1;
    final SampleWindow baseCalibrator = new SampleWindow(10);
    final SampleWindow levelSmoother = new SampleWindow(4);
    boolean reportAllLevels;
    final StringBuilder scriptBuilder = new StringBuilder();
    WebView webView;
    LinearLayout titleBar;
    FrameLayout webLayout;
    LinearLayout sidePanel;
    Button slideButton;
    AudioRecord recorder;
    private volatile boolean recording;
    private final Handler handler = new Handler();
    private MicrophoneLevelHandler levelHandler;
    private SlideAnimationListener slideListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        levelHandler = new MicrophoneLevelHandler(this);
        slideListener = new SlidePanelController(this);

        titleBar = new LinearLayout(this);
        slideButton = new Button(this);
        slideButton.setText("更多");
        slideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int direction = sidePanel.getVisibility() == View.VISIBLE ? 0 : 1;
                slideListener.onAnimationStart(direction, SLIDE_MILLIS);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        slideListener.onAnimationEnd(direction);
                    }
                }, SLIDE_MILLIS);
            }
        });
        titleBar.addView(slideButton);

        sidePanel = new LinearLayout(this);
        sidePanel.setOrientation(LinearLayout.VERTICAL);
        sidePanel.setVisibility(View.GONE);
        sidePanel.setBackgroundColor(Color.DKGRAY);
        sidePanel.setMinimumWidth(120);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "iMocha");
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                new IMochaDownload(IMochaBrowserActivity.this, url,
                        URLUtil.guessFileName(url, contentDisposition, mimetype)).start();
            }
        });
        webLayout = new FrameLayout(this);
        webLayout.addView(webView);

        LinearLayout content = new LinearLayout(this);
        content.addView(sidePanel, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        content.addView(webLayout, new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT, 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        root.addView(content, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(getIntent().getDataString());
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopMicrophone();
    }

    /**
     * Records from the microphone until stopMicrophone; the levels go to the page, all of them or
     * only those above 0.5.
     */
    @JavascriptInterface
    public void startMicrophone(boolean reportAll) {
        if (recording) {
            return;
        }
        reportAllLevels = reportAll;
        recordBase = -1;
        baseCalibrator.reset();
        final int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        recorder = record;
        record.startRecording();
        recording = true;
        new Thread(new Runnable() {
            public void run() {
                byte[] buf = new byte[size];
                int n;
                while (recording && (n = record.read(buf, 0, size)) > 0) {
                    byte[] read = new byte[n];
                    System.arraycopy(buf, 0, read, 0, n);
                    levelHandler.obtainMessage(1, n, 0, read).sendToTarget();
                }
                record.stop();
                record.release();
            }
        }).start();
    }

    @JavascriptInterface
    public void stopMicrophone() {
        recording = false;
    }
}

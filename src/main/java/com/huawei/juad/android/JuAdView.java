/*
 * A banner layout that loads a web ad, shows it, and swaps in a new one on a timer. The
 * constructors set the refresh interval (kept within 30 to 300 seconds), the animation mode, and
 * the frame and close-button flags, then call initAd. initAd schedules InitRunnable two seconds
 * later on a one-thread scheduler. Each rotation runs in this order: the scheduler thread calls
 * rotateAd, which posts HandleAdRunnable to the handler. That starts a DownloadAdTask, whose
 * onPostExecute shows the ad, animates it, and schedules the next rotation. The shared flags
 * hasWindow and isScheduled stop this loop, and onWindowVisibilityChanged starts it again.
 */
package com.huawei.juad.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.huawei.juad.android.anim.AnimationType;
import com.huawei.juad.android.data.UserData;
import com.huawei.juad.android.util.JuAdFileHelper;
import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class JuAdView extends RelativeLayout {
    /**
     * True while the window is visible and close has not been pressed; rotateAd, InitRunnable and
     * onPostExecute check it before continuing the loop.
     */
    private boolean hasWindow;

    private int bannerWidth;

    private int bannerHeight;

    /**
     * InitRunnable reads this to reach the application context without keeping the activity alive.
     */
    public WeakReference<Activity> activityReference;

    /**
     * Points at this view; it is handed to JuAdWebView so the web view client can call back into
     * the owner.
     */
    public WeakReference<RelativeLayout> superViewReference;

    public JuAdManager juAdManager;

    /**
     * Prefix of the XML attribute namespace; the XML constructor appends the app's package name to
     * it.
     */
    private String namespace = "http://www.juads.com/apk/res/";

    /**
     * Last key drawn by setRandomAnimation, always 1 to 5.
     */
    private int randomId = 1;

    private static final String TAG = "JuAdsView:";

    private String key = "";

    /**
     * Bound to the Looper of the thread that builds the view, so work posted by rotateAd leaves
     * the scheduler thread and runs there.
     */
    public final Handler handler = new Handler();

    /**
     * A single worker thread, so init and rotation timings run one at a time.
     */
    public ScheduledExecutorService scheduler = Executors
            .newScheduledThreadPool(1);

    /**
     * Seconds between rotations; every constructor keeps it within 30 to 300, and 30 is the value
     * when no interval is given.
     */
    private long refreshInterval = 30;

    /**
     * True while a rotation is pending; onWindowVisibilityChanged restarts the loop only when this
     * is false, so a second loop is not started beside a running one.
     */
    private boolean isScheduled;

    private Timer locationTimer;

    /**
     * Keys 1 to 5 map to the concrete animations; InitAnimation fills the map and
     * setRandomAnimation draws from it.
     */
    private Map<Integer, AnimationType> animationMap = new HashMap<Integer, AnimationType>();

    private AnimationType mode = AnimationType.RANDOM;

    /**
     * Set from outside through setAnimFirstHalf; the listener compares against this exact object
     * to chain the second half.
     */
    private Animation animFirstHalf;

    private Animation animSecHalf;

    private RelativeLayout banner = null;

    /**
     * Runs the two halves one after the other: the end of the first half starts the second.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {

            // Only the first half triggers anything, so the end of the second half ends the chain
            // and each swap plays once.
            if (animation.equals(animFirstHalf)) {
                startAnimation(animSecHalf);
            }

        }
    };

    private ImageButton imageBtn;

    private JuAdWebView webview;

    /**
     * Read by addFrame each time a page finishes loading, so a change applies from the next ad.
     */
    private boolean showAdFrame = true;

    /**
     * Read by AddCloseButton on each finished page; the button is always added and only its
     * visibility follows this flag.
     */
    private boolean showCloseBtn = false;

    /**
     * 0 means no cap; onMeasure limits the width only when this is positive.
     */
    private int maxWidth;

    private int maxHeight;

    private Animation animTxtFirstHalf;

    private Animation animTxtSecHalf;

    /**
     * 3,600,000 ms, so the location refresh runs once an hour.
     */
    private static final int UPDATE_LOCATION_INTERVAL = 3600000;

    private Context context;

    /**
     * May be null; every call through it is guarded.
     */
    private AdListener listen;

    public JuAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String packName = context.getPackageName();
        // All attribute lookups below use this namespace.
        String str = namespace + packName;

        // Without attrs, initAd is never called, so no manager, timer or rotation is set up.
        if (null != attrs) {
            showAdFrame = attrs.getAttributeBooleanValue(str, "showAdFrame",
                    true);
            showCloseBtn = attrs.getAttributeBooleanValue(str, "showCloseBtn",
                    false);

            // Clamped: 10 becomes 30, 500 becomes 300, and 45 stays 45.
            int adInterval = attrs.getAttributeIntValue(str, "adInterval", 30);
            if (adInterval < 30) {
                refreshInterval = 30;
            } else if (adInterval > 300) {
                refreshInterval = 300;
            } else {
                refreshInterval = adInterval;
            }

            // Default 6 is RANDOM; a value outside 0 to 6 (for example 9) leaves mode at its
            // RANDOM initial value.
            int animaMode = attrs.getAttributeIntValue(str, "adAnimationType",
                    6);
            if (animaMode >= 0 && animaMode <= 6) {
                if (0 == animaMode) {
                    mode = AnimationType.ANIMATION_OFF;
                } else if (1 == animaMode) {
                    mode = AnimationType.ROTATE_HORIZONTAL_AXIS;
                } else if (2 == animaMode) {
                    mode = AnimationType.ANIMATION_ALPHA;
                } else if (3 == animaMode) {
                    mode = AnimationType.ROTATE_VERTICAL_AXIS;
                } else if (4 == animaMode) {
                    mode = AnimationType.TRANSLATE_LEFT;
                } else if (5 == animaMode) {
                    mode = AnimationType.TRANSLATE_RIGHT;
                } else if (6 == animaMode) {
                    mode = AnimationType.RANDOM;
                }
            }
            // This local shadows the field; if the attribute is absent, getAttributeValue returns
            // null and that null is passed on.
            String key = attrs.getAttributeValue(str, "appKey");
            JuAdLog.v("TEST", "JuAdVie3===key" + key);
            // The cast requires the view to be built with an Activity context; any other context
            // throws ClassCastException here.
            initAd((Activity) context, key);

        } else {
            JuAdLog.e(TAG, "xml attrs error");
        }
    }

    /**
     * refreshInterval keeps its 30-second default.
     */
    public JuAdView(Context context, String key) {
        super(context);
        JuAdLog.v("TEST", "JuAdVie1===key" + key);
        initAd((Activity) context, key);
    }

    /**
     * Uses the same 30 to 300 clamp as the XML constructor, so 5 gives 30 and 1000 gives 300.
     */
    public JuAdView(Context context, String key, long adInterval) {
        super(context);
        if (adInterval < 30) {
            refreshInterval = 30;
        } else if (adInterval > 300) {
            refreshInterval = 300;
        } else {
            refreshInterval = adInterval;
        }
        JuAdLog.v("TEST", "JuAdVie2===key" + key);
        initAd((Activity) context, key);
    }

    public void setShowAdFrame(boolean show) {
        showAdFrame = show;
    }

    public void setShowCloseBtn(boolean show) {
        showCloseBtn = show;
    }

    /**
     * Steps in order: size, permissions, animation table, references, flags, close button,
     * manager, hourly location timer, and finally the first load two seconds later.
     */
    private void initAd(final Activity context, String key) {
        JuAdLog.v("TEST", "initAd-------");
        this.context = context;
        JuAdUtil.InitJuAdSize(context);
        
        // The banner size comes from JuAdUtil after it has been set up with this activity; every
        // later layout uses these two values.
        bannerWidth = JuAdUtil.getBannerWidth();
        bannerHeight = JuAdUtil.getBannerHeight();

        UserData.checkPermission(context);
        InitAnimation();
        // getContext() returns the context given to super, which is the same activity as the
        // argument.
        activityReference = new WeakReference<Activity>((Activity) getContext());
        superViewReference = new WeakReference<RelativeLayout>(this);

        this.key = key;
        // Both flags start true so the first InitRunnable goes on to rotateAd.
        hasWindow = true;
        isScheduled = true;

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        maxWidth = 0;
        maxHeight = 0;
        
        // Built once and reused for every ad; AddCloseButton re-attaches it to the banner each
        // time.
        imageBtn = new ImageButton(context);

        // juad_close
        NinePatchDrawable drawable = JuAdFileHelper.getImageFromAssetFile(
                context, "ad/juad_close.9.png");
        
        imageBtn.setBackgroundDrawable(drawable);
        imageBtn.setAdjustViewBounds(true);
        imageBtn.setOnClickListener(new CloseBtnListener(this));

        final WeakReference<Context> contextWeakReference = new WeakReference<Context>(
                context);
        // Built here, so InitRunnable creates a manager only if this field has been set back to
        // null.
        juAdManager = new JuAdManager(contextWeakReference, key);

        locationTimer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                    // getLocation ignores its argument, so a cleared weak reference changes
                    // nothing there.
                    getLocation(contextWeakReference.get());
            }
        };

        // Delay 0, so the first location fetch runs at once on the Timer's own thread, then every
        // hour.
        locationTimer.schedule(task, 0, UPDATE_LOCATION_INTERVAL);

        // The scheduler's thread ends a minute after no rotation is pending, and a new one starts
        // with the next.
        ((ScheduledThreadPoolExecutor) scheduler).setKeepAliveTime(60, TimeUnit.SECONDS);
        ((ScheduledThreadPoolExecutor) scheduler).allowCoreThreadTimeOut(true);
        // The first ad request starts two seconds after setup.
        scheduler.schedule(new InitRunnable(this, key), 2, TimeUnit.SECONDS);
    }

    /**
     * @Description: 定时刷新位置信息
     * @param context
     *          上下文环境
     */
    private void getLocation(Context context) {
        // Runs on the Timer thread, not the main thread.
        JuAdLog.v("TEST",
                        "--------------------GET LOCATION DATA INTERVAL------------------------------");
        juAdManager.getLocationData();
    }

    /**
     * Runs on the scheduler thread. When hidden, it clears isScheduled and schedules nothing,
     * which ends the loop. Otherwise it hands the work to the handler.
     */
    private void rotateAd() {
        if (!hasWindow) {
            isScheduled = false;
        } else {
            JuAdLog.v(TAG, "Rotating AD!");
            handler.post(new HandleAdRunnable(this));
        }
    }

    private void handleAd() {
        // An AsyncTask runs only once, so each rotation builds a new one; the empty argument is
        // not read.
        new DownloadAdTask().execute("");
    }

    /**
     * No delay; used when the window becomes visible again and an ad has already been shown.
     */
    public void rotateThreadedNow() {
        scheduler.schedule(new RotateAdRunnable(this), 0, TimeUnit.SECONDS);
    }

    public void rotateThreadedDelayed() {
        JuAdLog.v(TAG, "Will call rotateAd() in " + refreshInterval
                + " seconds");
        // For example, with refreshInterval 30 the next rotateAd runs 30 seconds after this call.
        scheduler.schedule(new RotateAdRunnable(this), refreshInterval,
                TimeUnit.SECONDS);
    }

    /**
     * Clears all children, including the old banner, creates the web view only on first use, and
     * re-adds it centred at banner size.
     */
    public void pushSubView() {
            RelativeLayout superView = superViewReference.get();
            if (superView != null) {
                removeAllViews();
                if (webview == null) {
                    webview = new JuAdWebView(getContext(), key,
                            superViewReference);
                }
                // Sets the initial scale to 100 percent, so the page is not zoomed to fit.
                webview.setInitialScale(100);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        bannerWidth, bannerHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView(webview, lp);
                JuAdLog.v(TAG, "Added subview");
            }

    }

    /**
     * Called from the web view client when a page finishes. It needs banner, which onPostExecute
     * creates before it loads any content.
     */
    public void addFrame() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                bannerWidth, bannerHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        NinePatchDrawable framedrawable = JuAdFileHelper
                .getImageFromAssetFile(getContext(), "ad/juad_frame.9.png");
        if (showAdFrame) {
            banner.setBackgroundDrawable(framedrawable);
        } else {
            banner.setBackgroundDrawable(null);
        }
    }

    /**
     * @Description: juAdView的关闭按钮
     */
    public void AddCloseButton() {
        if (imageBtn != null) {
            LayoutParams btnPara;
            // The button size follows the ad width: 640 gives 35 px, 480 or 540 gives 33, 720
            // gives 45, and any other width (for example 1080) gives 47.
            if (JuAdUtil.getAdWidth(getContext()) == 640) {
                btnPara = new RelativeLayout.LayoutParams(35, 35);
            } else if (JuAdUtil.getAdWidth(getContext()) == 480
                    || JuAdUtil.getAdWidth(getContext()) == 540) {
                btnPara = new RelativeLayout.LayoutParams(33, 33);
            } else  if (JuAdUtil.getAdWidth(getContext()) == 720) {
                btnPara = new RelativeLayout.LayoutParams(45, 45);
            } else {
                btnPara = new RelativeLayout.LayoutParams(47, 47);   
            }
            btnPara.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btnPara.addRule(RelativeLayout.CENTER_VERTICAL);

            // A 10 px right padding keeps the button off the banner's edge.
            banner.setPadding(0, 0, 10, 0);

            // imageBtn is reused, and a view can have only one parent. Clearing the banner
            // detaches it so addView does not throw.
            if (banner.getChildCount() != 0) {
                banner.removeAllViews();
            }
            banner.addView(imageBtn, btnPara);
            if (showCloseBtn) {
                imageBtn.setVisibility(VISIBLE);
            } else {
                imageBtn.setVisibility(GONE);
            }

        }
    }

    /**
     * @Description: 请求异步，ui更新
     */
    class DownloadAdTask extends AsyncTask<String, Object, Object> {

        /**
         * @Description: 获取广告(non-Javadoc)
         * 
         * @param params
         * @return
         *   返回广告数据
         * @see: AsyncTask#doInBackground(java.lang.Object[])
         */
        @Override
        protected Object doInBackground(String... params) {
            // Runs on a background thread, so the blocking request stays off the main thread.
            JuAdLog.v("TEST", "-------------------------------SEND AD doInBackground--------------------------");
            juAdManager.getCachedLocationData();
            return juAdManager.requestAdStrBody(
                    JuAdUtil.CACHE_URL, context);
        }
        
        
        /**
         * @Description: 更新UI部分
         * @param result
         *            广告数据
         * @see: AsyncTask#onPostExecute(java.lang.Object)
         */
        protected void onPostExecute(Object result) {
            // Runs on the main thread with the string returned by doInBackground.
            String adPerspectivesStr = (String) result;
            // A null or empty body clears the view and reports code 0. It still falls through to
            // the animation and the next scheduled rotation, so the loop keeps retrying.
            if (adPerspectivesStr == null || adPerspectivesStr.equals("")) {
                removeAllViews();
                if (listen != null) {
                    listen.onReceiveFailed(0);
                }
            } else {
                // When hidden, it returns before rescheduling, so only onWindowVisibilityChanged
                // can start the loop again.
                if (!hasWindow) {
                    isScheduled = false;
                    return;
                }
                // 获取view,放入要展现的视图对象中
                pushSubView();
                removeView(banner);
                // The banner is created once and reused for every ad.
                if (null == banner) {
                    banner = new RelativeLayout(getContext());
                }
                LayoutParams para = new LayoutParams(bannerWidth,
                        bannerHeight);
                para.addRule(RelativeLayout.CENTER_IN_PARENT);
                // Loading starts before the banner is attached; when the page finishes, the client
                // decorates this same banner.
                webview.showADOneTime(adPerspectivesStr);
                addView(banner, para);
            }
            // Runs after every response, including an empty one.
            startAnimation();
            rotateThreadedDelayed();
        }
    }

    public AdListener getAdListener() {
        return listen;
    }

    public void setAdListener(AdListener listener) {
        listen = listener;
    }

    /**
     * Hides the view and clears both flags. A rotation already scheduled then sees hasWindow false
     * and stops.
     */
    class CloseBtnListener implements View.OnClickListener {
        private JuAdView juadView;

        CloseBtnListener(JuAdView juadView) {
            this.juadView = juadView;
        }

        public void onClick(View v) {
            juadView.hasWindow = false;
            juadView.isScheduled = false;
            juadView.setVisibility(GONE);
        }

    }

    /**
     * Exceptions thrown by the listener are caught and printed so they do not reach the caller.
     */
    void onReceivedFailed(int error) {
        if (listen != null) {
            try {
                JuAdLog.e(TAG + "Error", "event " + error);
                listen.onReceiveFailed(error);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same guard as onReceivedFailed: a null listener is skipped and its exceptions are caught.
     */
    void onJuAdsLoad() {
        if (listen != null) {
            try {
                listen.onReceiveAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setRandomAnimation() {
        // nextInt(5) gives 0 to 4, so randomId is 1 to 5, always a key filled by InitAnimation; a
        // draw of 2 gives 3, which is ROTATE_VERTICAL_AXIS. ANIMATION_OFF is never drawn.
        randomId = (new Random().nextInt(5)) + 1;
        if (animationMap.containsKey(randomId)) {
            AnimationController control = new AnimationController(this,
                    animationListener);
            control.animateAndSwapWebView(animationMap.get(randomId));
        }
    }

    /**
     * Called from initAd, so the map is filled before any rotation can draw from it.
     */
    private void InitAnimation() {
        animationMap.put(1, AnimationType.ROTATE_HORIZONTAL_AXIS);
        animationMap.put(2, AnimationType.ANIMATION_ALPHA);
        animationMap.put(3, AnimationType.ROTATE_VERTICAL_AXIS);
        animationMap.put(4, AnimationType.TRANSLATE_LEFT);
        animationMap.put(5, AnimationType.TRANSLATE_RIGHT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // For example, with maxWidth 320 and 480 offered, the spec becomes AT_MOST 320; with 300
        // offered, the parent's spec, mode included, is kept.
        int nwidthSize = (maxWidth > 0 && widthSize > maxWidth) ? MeasureSpec
                .makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
                : widthMeasureSpec;
        int nheightSize = (maxHeight > 0 && heightSize > maxHeight) ? MeasureSpec
                .makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                : heightMeasureSpec;

        super.onMeasure(nwidthSize, nheightSize);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The location refresh ends with the view: its task holds the view.
        locationTimer.cancel();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only a visible window sets hasWindow; any other value clears it, and the loop then ends
        // at its next check.
        if (visibility == View.VISIBLE) {
            hasWindow = true;
            if (!isScheduled) {
                isScheduled = true;

                // A web view means at least one ad has been shown, so it rotates at once;
                // otherwise it reruns InitRunnable with no delay.
                if (webview != null) {
                    rotateThreadedNow();
                } else {
                    scheduler.schedule(new InitRunnable(this, key), 0,
                            TimeUnit.SECONDS);
                }
            }
        } else {
            hasWindow = false;
        }
    }

    /**
     * @Description: 在主线程中请求并处理广告
     */
    private static class HandleAdRunnable implements Runnable {
        private WeakReference<JuAdView> juAdViewReference;

        public HandleAdRunnable(JuAdView juAdView) {
            juAdViewReference = new WeakReference<JuAdView>(
                    juAdView);
        }

        public void run() {
            JuAdView juAdView = juAdViewReference.get();
            if (null != juAdView) {
                juAdView.handleAd();
            }
        }
    }

    /**
     * @Description: 确保广告管理器已创建，然后开始广告轮播
     */
    private static class InitRunnable implements Runnable {
        private WeakReference<JuAdView> juAdViewReference;

        private String keyAd;

        public InitRunnable(JuAdView juAdView, String keyad) {
            juAdViewReference = new WeakReference<JuAdView>(
                    juAdView);
            JuAdLog.v("TEST", "keyAd===" + keyad);
            keyAd = keyad;
        }

        public void run() {
            JuAdView juAdView = juAdViewReference.get();
            if (null != juAdView) {
                Activity activity = juAdView.activityReference.get();
                if (null != activity) {

                    // Normally set by initAd; if it is null, a manager is built with the
                    // application context so the activity is not held.
                    if (null == juAdView.juAdManager) {
                        juAdView.juAdManager = new JuAdManager(
                                new WeakReference<Context>(activity
                                        .getApplicationContext()), keyAd);
                    }
                    if (!juAdView.hasWindow) {
                        juAdView.isScheduled = false;
                    } else {
                        juAdView.rotateAd();
                    }
                }
            }
        }
    }

    /**
     * @Description: 处理多条广告信息请求，循环展现
     */
    private static class RotateAdRunnable implements Runnable {
        private WeakReference<JuAdView> juAdViewReference;

        public RotateAdRunnable(JuAdView juAdView) {
            juAdViewReference = new WeakReference<JuAdView>(juAdView);
        }

        public void run() {
            JuAdView juAdView = juAdViewReference.get();
            if (null != juAdView) {
                juAdView.rotateAd();
            }
        }
    }

    public Animation getAnimFirstHalf() {
        return animFirstHalf;
    }

    /**
     * The listener compares against this object, so this must be the same instance later passed to
     * startAnimation for the second half to follow.
     */
    public void setAnimFirstHalf(Animation anim) {
        animFirstHalf = anim;
    }

    public void setAnimSecHalf(Animation anim) {
        animSecHalf = anim;
    }

    public Animation getAnimTxtFirstHalf() {
        return animTxtFirstHalf;
    }

    public void setAnimTxtFirstHalf(Animation animTxtFirstHalf) {
        this.animTxtFirstHalf = animTxtFirstHalf;
    }

    public Animation getAnimTxtSecHalf() {
        return animTxtSecHalf;
    }

    public void setAnimTxtSecHalf(Animation animTxtSecHalf) {
        this.animTxtSecHalf = animTxtSecHalf;
    }

    /**
     * A value of 0 or less turns the width cap off.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Static, with a fixed tag, so it can be called without a view.
     */
    public static void logD(String text) {
        JuAdLog.v("JuAdsView", text);
    }

    public static void logE(String text) {
        JuAdLog.e("JuAdsView", text);
    }

    /**
     * @Description: 设置动画型
     * @param animaMode
     *            设置动画
     */
    public void setAnimationMode(AnimationType animaMode) {
        mode = animaMode;
    }

    /**
     * This no-argument method is separate from View.startAnimation(Animation), which the listener
     * uses. It builds a new AnimationController each time and passes the mode straight through,
     * except RANDOM, which draws a type.
     */
    private void startAnimation() {
        AnimationController control = new AnimationController(this,
                animationListener);
        switch (mode) {
        case ROTATE_HORIZONTAL_AXIS:
            control.animateAndSwapWebView(AnimationType.ROTATE_HORIZONTAL_AXIS);
            break;
        case ANIMATION_ALPHA:
            control.animateAndSwapWebView(AnimationType.ANIMATION_ALPHA);
            break;
        case ROTATE_VERTICAL_AXIS:
            control.animateAndSwapWebView(AnimationType.ROTATE_VERTICAL_AXIS);
            break;
        case TRANSLATE_LEFT:
            control.animateAndSwapWebView(AnimationType.TRANSLATE_LEFT);
            break;
        case TRANSLATE_RIGHT:
            control.animateAndSwapWebView(AnimationType.TRANSLATE_RIGHT);
            break;
        case RANDOM:
            setRandomAnimation();
            break;
        default:
            break;
        }
    }

}

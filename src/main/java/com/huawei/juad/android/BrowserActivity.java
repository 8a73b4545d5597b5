/*
 * Shows an ad page in a Cordova DroidGap WebView opened with the intent's "url" extra, and
 * overlays a close button and a horizontal progress bar. onCreate must call init before touching
 * appView; it then loads the page, whitelists the page's host and wires the listeners. When the
 * slide-up animation on the page ends, the close button fades in. The chrome client records the
 * first fully loaded URL in indexUrl, and onKeyDown uses it to decide whether Back steps through
 * history or finishes the activity.
 */
package com.huawei.juad.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.huawei.juad.android.util.DrawBitMap;
import com.huawei.juad.android.util.JuAdLog;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.DroidGap;

//浏览器Activity中除了原始的DroidGAP外，还增加了关闭广告页面的按钮以及进入新的广告页面的进度条显示
public class BrowserActivity extends DroidGap {
    /**
     * Given to DroidGap as loadUrlTimeoutValue; 120000 is two minutes when read as milliseconds.
     */
    private static final int REQ_TIME_OUT = 120000;
    
    private Bitmap closeBitmap;
    private ImageView imageBtn;
    private ProgressBar progressbar;

    /**
     * Stays true until the first load reaches 100 percent, so only that first completed page's URL
     * is stored in indexUrl.
     */
    private boolean isIndex = true;
    /**
     * Null until the first page finishes loading; while it is null, Back closes the activity even
     * when there is history.
     */
    private String  indexUrl;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //必须要执行此init，否则WebView组件将不会初始化
        super.init();
        super.setIntegerProperty("loadUrlTimeoutValue", REQ_TIME_OUT);
        //不显示标题栏
        super.setBooleanProperty("showTitle", false);
        //获取需要加载的页面的URL
        String url = this.getIntent().getStringExtra("url");
        super.loadUrl(url);
        //只允许广告页面所在的站点
        appView.addWhiteListEntry(Uri.parse(url).getHost(), true);
        appView.setVisibility(View.VISIBLE);
        //设置WebView可以自动缩放
        appView.getSettings().setBuiltInZoomControls(true);
        //增加对图片的支持
        appView.getSettings().setLoadsImagesAutomatically(true);
        //启用APP缓存功能
        appView.getSettings().setAppCacheEnabled(true);
       
        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Leaves a 5 pixel gap from the left and top edges for the close button.
        mlp.setMargins(5, 5, 0, 0);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mlp);
        //从ASSETS中读取close BUTTON的图片
        closeBitmap = DrawBitMap.getImageFromAssetsFile("ad/big_off.png", this);
        // The scaled copy is the one shown, while closeBitmap keeps the unscaled asset.
        Bitmap scaled_closeBitmap = DrawBitMap.zoomBitmap(closeBitmap, this);
        //设置关闭按钮
        imageBtn = new ImageView(this);
        imageBtn.setImageBitmap(scaled_closeBitmap);
        imageBtn.setPadding(10, 10, 10, 10);
        imageBtn.setAdjustViewBounds(true);
        imageBtn.setLayoutParams(rlp);
        //在Activity的最顶端加上一个关闭按钮
        this.addContentView(imageBtn, rlp);
        // The button stays hidden until the slide-in animation ends, and onAnimationEnd then makes
        // it visible.
        imageBtn.setVisibility(View.INVISIBLE);
        
        showSplashScreen(100);
        
        //加上部分渐变的动画
        appearAnimation();   
        
        //添加进度条显示
        addProgressBar();
        
        //监听下载动作，有的下载项是在HTML页面中指定的，因此需要在此处捕获到这个动作
        appView.setDownloadListener(new DownloadListener() {  
      
            public void onDownloadStart(String url, String userAgent,  
                                        String contentDisposition, String mimetype,  
                                        long contentLength) {  
                // 调起系统的浏览器或下载服务而不是设置webview加载url  
                Uri uri = Uri.parse(url);  
                // The download URL is handed to whatever activity handles ACTION_VIEW for it, so
                // the WebView never fetches the file itself.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent);  
               
            }  
        });
        appView.setWebChromeClient(new CordovaChromeClient(this) {
            @Override
            //根据加载进度显示或隐藏进度条，并记录首页的URL
            public void onProgressChanged(WebView view, int newProgress) {
                   // Progress runs from 0 to 100, matching setMax(100). The bar is shown below 100
                   // and hidden at 100.
                   progressbar.setProgress(newProgress);
                   if (newProgress < 100)
                       progressbar.setVisibility(View.VISIBLE);
                   else{
                       if(isIndex){
                           // For example, the landing page reaching 100 stores its URL; later
                           // pages reaching 100 leave it unchanged because isIndex is now false.
                           indexUrl = view.getUrl();
                           isIndex = false;
                       }
                       
                       progressbar.setVisibility(View.INVISIBLE);
                   }
            }

        });
        
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps the default result, so links load inside this WebView rather than being
                // passed to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
              
        
        //监听Button按下动作，通过点击关闭按钮来关闭本Activity
        imageBtn.setOnClickListener(new View.OnClickListener() {            
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    //设定返回键按下的事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here by returning true; every other key falls through to
        // DroidGap.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            JuAdLog.v("cangoback   ", appView.getUrl()+"");
            if( appView.canGoBack() ){
                // If there is history and the current URL differs from the recorded landing URL,
                // the WebView goes back. On the landing page itself, or before indexUrl is set,
                // the activity closes.
                if(!appView.getUrl().equals(indexUrl) && indexUrl != null)         
                  appView.goBack();
                else{ 
                    appView.clearFocus();
                    finish();
                }
            }
            else
            {
                appView.clearFocus();
                finish();    
            }
            
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    //页面显示时获取焦点
    public void onResume(){
        super.onResume();
        appView.requestFocus();
        
        //此处Enable了屏幕的广播
        WebView.enablePlatformNotifications();
    }
    
    @Override
    public void onStop() {
        super.onStop();
     //此处Disable了屏幕广播
        WebView.disablePlatformNotifications();
    }
    
    private void addProgressBar(){
        // A horizontal bar, 150 by 10 pixels, placed at the bottom centre 15 pixels above the
        // edge, and hidden or shown by onProgressChanged.
        progressbar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setMax(100);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(150, 10);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = 15;
        addContentView(progressbar, params);
    }
    
    //整页显示的动画，向上滑动
    private void appearAnimation() {
        // The Y offset moves from 1 to 0 of the parent's height, so the page slides up from just
        // below the screen into place over 500 ms and slows down as it arrives.
        TranslateAnimation am=new TranslateAnimation( 
                Animation.RELATIVE_TO_PARENT, 0f, 
                Animation.RELATIVE_TO_PARENT, 0f, 
                Animation.RELATIVE_TO_PARENT, 1f, 
              Animation.RELATIVE_TO_PARENT, 0f);
        DecelerateInterpolator ai=new DecelerateInterpolator();
        am.setInterpolator(ai);
        am.setDuration(500);
        Animation.AnimationListener lis = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            
            public void onAnimationRepeat(Animation animation) {
            }
            
            //在显示最后阶段，Button由无到有
            public void onAnimationEnd(Animation animation) {
                // Fades the close button from fully transparent to opaque over 750 ms once the
                // slide finishes; the button must also be made visible, because it starts out
                // INVISIBLE.
                AlphaAnimation anim2 = new AlphaAnimation(0.0F, 1.0F);
                anim2.setDuration(750L);
                imageBtn.startAnimation(anim2);
                //显示Close BUTTON
                imageBtn.setVisibility(View.VISIBLE);
            }
        };
        am.setAnimationListener(lis);
        // setAnimation attaches the animation to appView, so it runs when the view is next drawn
        // rather than starting right away.
        appView.setAnimation(am);
    }    
}

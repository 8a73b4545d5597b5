/*
 * Shows an AdView banner in HiProxyLayout. handle() stores the layout and activity in fields, sets
 * the application id from key, builds the view for the ad space in key2 and pushes it into the
 * layout. Unlike the other adapters, handle() schedules no rotation. onAdEvent() schedules it only
 * on a success event, after posting the view's ViewAdRunnable to the layout's handler. Listener
 * notifications are posted through a Handler created in the constructor, so they run on the thread
 * that built the adapter.
 */
package com.obberix.adapters;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.obberix.HiProxyLayout;
import com.obberix.obj.Ration;
import com.obberix.util.HiProxyLog;
import com.madhouse.android.ads.AdListener;
import com.madhouse.android.ads.AdManager;
import com.madhouse.android.ads.AdView;

public class SmartmadAdapter extends HiADProxyAdapter implements AdListener{
	private String AppID=null;
	private String AdSpaceID=null;
	private AdView mAdView;
	/**
	 * Cached by handle() and reread in onAdEvent; the Runnables posted from onAdEvent read this
	 * field at the time they run.
	 */
	private HiProxyLayout hiADLayout;
	private Activity activity;
	private Handler handler;
	public SmartmadAdapter(HiProxyLayout hiProxyLayout, Ration ration) {
		super(hiProxyLayout, ration);
		this.AppID=this.ration.key;
		this.AdSpaceID = this.ration.key2;
		// new Handler() binds to the Looper of the constructing thread, so the adapter has to be
		// created on a thread that has one.
		handler = new Handler();
	}

	@Override
	public void handle(){
        hiADLayout = hiADLayoutReference.get();
        if (hiADLayout == null) {
            return;
        }
        activity = hiADLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // If the first child is an AdView, every view is cleared before a new one is added.
        if(hiADLayout.getChildAt(0)!=null){
            if (hiADLayout.getChildAt(0) instanceof AdView) 
            {
                hiADLayout.removeAllViews();
            }
        }
		HiProxyLog.v("HiProxy SDK", "Into Smartmad");
        try {
            // The application id is set on AdManager before the view is constructed.
            AdManager.setApplicationId(activity, AppID);
            mAdView = new AdView (activity, null, 0,
                    AdSpaceID, 600,
                    0, false);            
        } catch (IllegalArgumentException e) {
        	hiADLayout.rollover();
            return;
        }
        mAdView.setListener(this);
        hiADLayout.pushSubView(mAdView);

	}

    // 以下方法實施（implemented）根據當前廣告展示情況調用
	@Override
	public void onAdEvent(AdView adView, int event){
		Log.v("HiProxy SDK", event+"");
        hiADLayout = hiADLayoutReference.get();
        if (hiADLayout != null) {
            if (adView == null) {
                HiProxyLog.v("HiProxy SDK", "invalid AdView");
            } else if (activity.isFinishing()) {
                adView.setVisibility(View.GONE);
            } else {
                // Event 1 is treated as success and events 2 and 3 as failure; any other code is
                // ignored.
                switch (event) {
                case 1:
                    Log.v("HiProxy SDK", "Smart success");
                    hiADLayout.hiADManager.resetRollover();
                    // The view is posted to the layout's handler here, not given to a new thread
                    // as in the other adapters.
                    hiADLayout.handler.post(
                            new HiProxyLayout.ViewAdRunnable(hiADLayout, adView));
                    // This is the only place where this adapter schedules the next rotation.
                    hiADLayout.rotateThreadedDelayed();
                    handler.post(new Runnable(){
						@Override
						public void run() {
							if(hiADLayout.getHiProxyListener() != null)
								hiADLayout.getHiProxyListener().onReceiveAd("smartmad");
						}
                    });
                    break;
                case 2:
                case 3:
                    Log.v("HiProxy SDK", "Smart failure");
                    
                    // Here rollover runs before countFailure, which is the reverse of the order
                    // used in the other adapters.
                    hiADLayout.rollover();
                    hiADLayout.countFailure();
                    handler.post(new Runnable(){
						@Override
						public void run() {
							if(hiADLayout.getHiProxyListener() != null)
								hiADLayout.getHiProxyListener().onFailedReceiveAd("smartmad");
						}
                    });
                    break;
                default:
                    break;
                }
            }
        }
	}

	 /**
	     * 广告全屏状态变化通知
	     * @param event true(弹出全屏对话框)
	     *              false(消失全屏对话框)
	     */
	@Override
	public void onAdFullScreenStatus(boolean event) {
		Log.v("HiProxy SDK", "SmartMAD on Ad FullScreenStatus");
	}

}

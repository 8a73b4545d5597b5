/*
 * Connects an ad network's banner to the HiProxyLayout rotation. handle() builds a manager and
 * banner view from the ration keys, pushes the view into the layout and schedules the next
 * rotation. The network then reports the outcome through the listener callbacks. On a successful
 * show, the rollover is reset and the view goes to a ViewAdRunnable on a new thread. On a failed
 * show, the failure is counted, the layout rolls over and the view is removed. The adview field
 * links handle() to these callbacks and is cleared once either outcome is handled.
 */
package com.obberix.adapters;

import android.app.Activity;
import android.graphics.Color;

import com.brarelix.sdk.ad.FtadStatusListener;
import com.brarelix.sdk.ad.data.FtadReceiveState;
import com.brarelix.sdk.ad.data.FtadShowState;
import com.brarelix.sdk.ad.manager.FtadManager;
import com.brarelix.sdk.ad.view.FtadBannerView;
import com.obberix.HiProxyLayout;
import com.obberix.obj.Ration;
import com.obberix.util.HiProxyLog;

public class AdMarketAdapter extends HiADProxyAdapter implements FtadStatusListener {
	/**
	 * Set by handle() and reset to null after a show succeeds or fails, so a later success
	 * callback only logs "invalid AdView" instead of handing the same view over twice.
	 */
	FtadBannerView adview;
	public static int count=1;
	public AdMarketAdapter (HiProxyLayout layout, Ration ration){
		super(layout, ration);		
	}
	
	@Override
	public void handle() {
    	// Either the layout or its activity may already be gone; in that case nothing is built and
    	// no rotation is scheduled.
    	HiProxyLayout hiADLayout = hiADLayoutReference.get();
        if (hiADLayout == null) {
            return;
        }
        
        final Activity activity = hiADLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        HiProxyLog.v("HiProxy SDK", "Into AdMarket");
        FtadManager manager = new FtadManager(activity);
        // The publisher id comes from key2, while the ad identify below comes from key.
        manager.setPublisherId(ration.key2);
        manager.setDownloadInterval(0);

        adview = new FtadBannerView(activity);
        manager.addFtadNeeder(adview);
        // 此处用传入的ration.key为FtAd AdIdentify
        adview.setAdIdentify(ration.key);
        // 此处设置背景为透明
        adview.setBackgroundColor(Color.TRANSPARENT);
        // The listener is attached before the view enters the layout, so no outcome callback is
        // missed.
        adview.setAdStatusListener(this);
        hiADLayout.pushSubView(adview);
        // The next rotation is scheduled here whatever the outcome of this request turns out to
        // be.
        hiADLayout.rotateThreadedDelayed();	
	}
	
    /**
     * 当广告全屏关闭
     */
	@Override
	public void onAdFullScreenClose(String adIdentify) {
		HiProxyLog.v("HiProxy SDK", "AdMarket onAdFullScreenClose");
		
	}

    /**
     * 当广告全屏显示的时候
     */
	@Override
	public void onAdFullScreenShow(String adIdentify) {
		HiProxyLog.v("HiProxy SDK", "AdMarket onAdFullScreenShow");
	}

    /**
     * 当广告关闭的时候,全屏广告关闭时触发
     */
	@Override
	public void onAdClosed(String adIdentify) {
		HiProxyLog.v("HiProxy SDK", "AdMarket onAdClosed");
	}

    /**
     * 广告请求成功
     */
	@Override
	public void onReceiveAdSuccess(String adIdentify) {
		HiProxyLog.v("HiProxy SDK", "AdMarket onReceiveAdSuccess");		
	}

	/**
     * 广告请求失败
     */
	@Override
	public void onReceiveAdFailad(String adIdentify, FtadReceiveState receiveState) {
		HiProxyLog.v("HiProxy SDK", "AdMarket onReceiveAdFailad");
	}

	/**
     * 广告展示失败
	 * @param adIdentify
     * @param showState 广告展示状态
     */
	@Override
	public void onShowAdFailed(String adIdentify, FtadShowState showState) {
	    // The listener is detached first so that further callbacks from the failed view no longer
	    // reach this adapter.
	    if (adview != null) {
	        adview.setAdStatusListener(null);
	    }
	    HiProxyLog.v("HiProxy SDK", "fail to show admarket ad!");
        HiProxyLayout hiADLayout = hiADLayoutReference.get();
        
        if (hiADLayout != null) {
        	//广告条的失败次数增加，轮询机制设定
            hiADLayout.countFailure();
            // Moves the layout on to the next network in the ration list.
            hiADLayout.rollover();
            if(hiADLayout.getHiProxyListener()!= null)
            	hiADLayout.getHiProxyListener().onFailedReceiveAd("admarket");
            if (adview != null) {
                hiADLayout.removeView(adview);
            }
            // Cleared even when adview was already null, so a late success callback for this
            // request is ignored.
            adview = null;
        }
	}

    /**
     * 广告展示成功
     */
	@Override
	public void onShowAdSuccess(String adIdentify) {
	    HiProxyLog.v("HiProxy SDK", "success to show ad!");

        HiProxyLayout hiADLayout = hiADLayoutReference.get();
        if (hiADLayout != null) {
            if (adview == null) {
                HiProxyLog.v("HiProxy SDK", "invalid AdView");

            } else {
                // A success resets the rollover state kept by the layout's manager.
                hiADLayout.hiADManager.resetRollover();
                (new Thread(new HiProxyLayout.ViewAdRunnable(hiADLayout, adview))).start();
                // Cleared so that the layout receives this view only once.
                adview = null;
                if(hiADLayout.getHiProxyListener()!=null)
                	hiADLayout.getHiProxyListener().onReceiveAd("admarket");
            }
        }
	}

    /**
     * 当广告条被点击时触发
     */
	@Override
	public void onClick(String adIdentify) {
		HiProxyLog.v("HiProxy SDK", "AdMarket onClick");
		HiProxyLayout hiADLayout = hiADLayoutReference.get();
		// Each click is forwarded to the layout, which does the reporting.
		hiADLayout.reportClick();
	}
	
}

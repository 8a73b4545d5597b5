/*
 * Shows a JuAdView banner in HiProxyLayout. handle() clears out a view left by the other network's
 * AdView type, builds the banner for the ad space in key2 and pushes it into the layout, then
 * schedules the next rotation. The listener callbacks report the outcome, using the same hand-off
 * as the other adapters. One difference is that a failure here calls rolloverForJuad rather than
 * rollover.
 */
package com.obberix.adapters;

import android.app.Activity;

import com.obberix.HiProxyLayout;
import com.obberix.obj.Ration;
import com.obberix.util.HiProxyLog;
import com.huawei.juad.android.AdListener;
import com.huawei.juad.android.JuAdView;
import com.madhouse.android.ads.AdView;

public class JuAdAdapter extends HiADProxyAdapter implements AdListener{
	
   private String AppID=null;
   private String AdSpaceID=null;
   /**
    * Filled in by handle() from the layout's activity reference.
    */
   private Activity activity;
   private JuAdView juAdView;
	public JuAdAdapter(HiProxyLayout hiProxyLayout, Ration ration) {
		super(hiProxyLayout, ration);
		this.AppID=this.ration.key;
		this.AdSpaceID=this.ration.key2;
	}

	@Override
	public void handle() {
		HiProxyLayout hiADLayout = hiADLayoutReference.get();
        if (hiADLayout == null) {
            return;
        }
        activity = hiADLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        // If the first child is the AdView used by SmartmadAdapter, every view is cleared before
        // the JuAdView is added.
        if(hiADLayout.getChildAt(0)!=null){
            if (hiADLayout.getChildAt(0) instanceof AdView)
            {
                hiADLayout.removeAllViews();
            }
        }
		HiProxyLog.v("HiProxy SDK", "Into JuAd");
		try {
			this.juAdView = new JuAdView(activity, AdSpaceID,300L);
			juAdView.setAdListener(this);
			juAdView.setShowAdFrame(true);
			juAdView.setShowCloseBtn(false);
		} catch (IllegalArgumentException e) {
			hiADLayout.rollover();
			return;
		}
		hiADLayout.pushSubView(juAdView);
		// The next rotation is scheduled before any callback arrives.
		hiADLayout.rotateThreadedDelayed();
	}

	@Override
	public void onReceiveFailed(int errorCode) {
		// The listener is detached so that later callbacks from this view are not handled again.
		if (juAdView != null) {
			juAdView.setAdListener(null);
		}
			    HiProxyLog.v("HiProxy SDK", "fail to show admarket ad!");
		        HiProxyLayout hiADLayout = hiADLayoutReference.get();
		        
		        if (hiADLayout != null) {
		        	//广告条的失败次数增加，轮询机制设定
		            hiADLayout.countFailure();
		            // A failure takes the JuAd-specific rollover path instead of the general
		            // rollover.
		            hiADLayout.rolloverForJuad();
		            if(hiADLayout.getHiProxyListener()!= null)
		            	hiADLayout.getHiProxyListener().onFailedReceiveAd("Juad");
		            if (juAdView != null) {
		            	hiADLayout.removeView(juAdView);
		            }
		            juAdView = null;
		        }

	}

	@Override
	public void onReceiveAd() {
		 HiProxyLog.v("HiProxy SDK", "success to show Juad!");
	        HiProxyLayout hiADLayout = hiADLayoutReference.get();
	        if (hiADLayout != null) {
	            if (juAdView == null) {
	                HiProxyLog.v("HiProxy SDK", "invalid juAdView");
	            } else {
	                hiADLayout.hiADManager.resetRollover();
	                (new Thread(new HiProxyLayout.ViewAdRunnable(hiADLayout, juAdView))).start();
	                // Cleared so that a repeated success callback logs "invalid juAdView" instead
	                // of handing the view over twice.
	                juAdView = null;
	                if(hiADLayout.getHiProxyListener()!=null)
	                	hiADLayout.getHiProxyListener().onReceiveAd("Juad");
	            }
	        }

	}

	@Override
	public void onAdClick() {
	HiProxyLayout hiADLayout = hiADLayoutReference.get();
	hiADLayout.reportClick();
	}

}

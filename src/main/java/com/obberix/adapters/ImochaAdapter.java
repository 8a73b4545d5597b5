/*
 * Requests an ad through IMochaAdView and passes it to HiProxyLayout once the download finishes.
 * Unlike the adapters that push their view in handle(), this one adds the view to the layout only
 * on the adDownloadFinish event. handle() configures the view, starts the download and schedules
 * the next rotation. onEvent() then sorts the network's events into three groups: success, which
 * displays the ad; a click, which is reported; and the listed error codes, which count a failure
 * and roll over. Any other event is only logged.
 */
package com.obberix.adapters;

import android.app.Activity;
import android.util.Log;

import com.calmelia.imocha.IMochaAd;
import com.calmelia.imocha.IMochaAdListener;
import com.calmelia.imocha.IMochaAdView;
import com.calmelia.imocha.IMochaEventCode;
import com.obberix.HiProxyLayout;
import com.obberix.obj.Ration;
import com.obberix.util.HiProxyLog;

public class ImochaAdapter extends HiADProxyAdapter implements IMochaAdListener {
	
	/**
	 * The key fields of the ration are read later, in handle(), and not here.
	 */
	public ImochaAdapter (HiProxyLayout layout, Ration ration){
		super(layout, ration);
	}
	
	@Override
	public void handle() {
		HiProxyLog.v("HiProxy SDK", "Into imocha");
		HiProxyLayout hiADLayout = hiADLayoutReference.get();
		if(hiADLayout == null){
			return;
		}
		final Activity activity = hiADLayout.activityReference.get();
		if (activity == null) {
            return;
        }
		IMochaAdView mochaView = null;
		try{
			// A failure while building the view counts as a failure and rolls over to the next
			// network.
			mochaView = new IMochaAdView(activity,ration.key2);
			// key2 is passed to the view constructor, while key is set as the app id.
			mochaView.setAppId(ration.key);
		}
        catch(Exception e){
        	HiProxyLog.v("HIPROXY_KEY", "intial IMochaAdView error,can not get IMocha AD");
        	hiADLayout.countFailure();
        	hiADLayout.rollover();
        	return;
        }
    	mochaView.setTestMode(false);
        // Refresh is turned off, and the layout's rotateThreadedDelayed schedules later requests
        // instead.
        mochaView.setRefresh(false);
        mochaView.setIMochaAdListener(this);
		// Icon ids are looked up by drawable name in the host app's package; getIdentifier gives 0
		// for any imocha_icon0 to imocha_icon7 that the app does not ship.
		mochaView.setIconId(new int[] {
        		activity.getResources().
        		getIdentifier("imocha_icon0", "drawable",activity.getPackageName()),
        		activity.getResources().
        		getIdentifier("imocha_icon1", "drawable",activity.getPackageName()),
        		activity.getResources().
        		getIdentifier("imocha_icon2", "drawable",activity.getPackageName()),
        		activity.getResources().
        		getIdentifier("imocha_icon3", "drawable",activity.getPackageName()),
        		activity.getResources().
        		getIdentifier("imocha_icon4", "drawable",activity.getPackageName()),
        		activity.getResources().
        		getIdentifier("imocha_icon5", "drawable",activity.getPackageName()),
        		activity.getResources().
        		getIdentifier("imocha_icon6", "drawable",activity.getPackageName()),
        		activity.getResources().
        		getIdentifier("imocha_icon7", "drawable",activity.getPackageName())});
        // The view is not in the layout yet; onEvent adds it when adDownloadFinish arrives.
        mochaView.downloadAd();

        // The rotation is scheduled before the download result is known.
        hiADLayout.rotateThreadedDelayed();

	}

    /**
     * 显示广告成功或者失败事件有下面这几类
     * adDownloadFinish:广告下载完成
     * adTypeError:广告类型错误
     * adWillInteract:用户点击了广告
     * downloadError:广告下载出错
     * networkError:网络错误
     * parseError:广告内容错误
     * saveAdError:广告图片保存失败
     * @param adview
     * @param event
     */
	@Override
	public void onEvent(IMochaAd adview, IMochaEventCode event) {
		Log.v("HiProxy SDK", event.toString());
        HiProxyLayout hiADLayout = hiADLayoutReference.get();
        if (hiADLayout != null) {
        	// Only these events are handled; any other code is written to the log and has no
        	// effect.
        	if (event == IMochaEventCode.adDownloadFinish) {
        		HiProxyLog.v("HiProxy SDK", "imocha new Ad");
        		if (adview == null){
        			HiProxyLog.v("HiProxy SDK", "invalid AdView");
        		}else {
	        		// The listener receives the IMochaAd type, so it is cast back to the view
	        		// class before being added to the layout and passed to ViewAdRunnable.
	        		hiADLayout.pushSubView((IMochaAdView) adview);
	                hiADLayout.hiADManager.resetRollover();
	                (new Thread(new HiProxyLayout.ViewAdRunnable(hiADLayout,
	                        (IMochaAdView) adview))).start();
	                if(hiADLayout.getHiProxyListener()!=null)
	                	hiADLayout.getHiProxyListener().onReceiveAd("imocha");
        		}
        	}
        	else if(event == IMochaEventCode.adWillInteract )
            {
        		// The adWillInteract event is treated as a click on the ad.
        		hiADLayout.reportClick();
            	HiProxyLog.v("HiProxy SDK", "imocha adWillInteract");
        	}
        	else if(event == IMochaEventCode.adTypeError || event == IMochaEventCode.downloadError || event == IMochaEventCode.networkError
        			|| event == IMochaEventCode.parseError || event == IMochaEventCode.saveAdError){
        		HiProxyLog.v("HiProxy SDK", "failed receivie imocha ad");
        		//广告条的失败次数增加，轮询机制设定
                hiADLayout.countFailure();
                hiADLayout.rollover();
                if(hiADLayout.getHiProxyListener()!= null)
                	hiADLayout.getHiProxyListener().onFailedReceiveAd("imocha");
        		// Detaching the listener stops further events from this failed view from counting
        		// again.
        		adview.setIMochaAdListener(null);
        	}
            
        }
	}

}

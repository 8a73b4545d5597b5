/*
 * Shared mechanics of the ad views: the listener and identify, a pending-ad slot, and a handler
 * bound to the main looper. An ad taken on the manager's thread is therefore shown on the main
 * thread. Subclasses decide which types they take, when they can take one and how it is shown.
 * takeAd is the common path that checks an ad, stores it and schedules its show.
 */
package com.brarelix.sdk.ad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brarelix.sdk.ad.FtadStatusListener;
import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.data.FtadReceiveState;

/**
 * Base of the ad views. FtadManager hands a view the ads whose view type it lists while
 * canReceiveAd holds (receiveAdContent may run on the manager's thread); the view shows them
 * through receiveHandler on the main thread.
 */
public abstract class FtadView extends RelativeLayout {

	FtadStatusListener adListener;

	/**
	 * Written on the taking thread and read on the main thread without a lock; each subclass
	 * clears it in showAdContent.
	 */
	AdItem pendingAd;

	private String adIdentify;

	/**
	 * Created by the field initialiser, which runs after the constructor has called init, so init
	 * must not use it.
	 */
	Handler receiveHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// 10 is the only message handled here; FtadBannerView also sends it for a null
			// hand-out.
			if (msg.what == 10) {
				showAdContent();
			}
		}
	};

	public FtadView(Context context) {
		super(context);
		init(context, null);
	}

	public FtadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FtadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Builds the view. It runs in the constructor, before the subclass's field initialisers.
	 */
	protected abstract void init(Context context, AttributeSet attrs);

	protected abstract void showAdContent();

	public abstract boolean canReceiveAd();

	public abstract void receiveAdContent(Object data);

	public abstract String[] getCanReceiveAdType();

	/**
	 * Keeps a viewable ad for the next show and reports it received. An ad that can't be shown, or
	 * one that comes while the view is busy, is reported as bad content.
	 */
	final void takeAd(AdItem ad, boolean busy) {
		// A busy view refuses even a viewable ad. Only the listener hears of it, and pendingAd is
		// left as it was.
		if (!AdItem.isViewable(ad) || busy) {
			if (adListener != null) {
				adListener.onReceiveAdFailad(getAdIdentify(), FtadReceiveState.ad_content_error);
			}
			return;
		}
		// 设置广告对象
		pendingAd = ad;
		// The show runs only when the main looper reaches message 10, so when this runs on the
		// main thread, onReceiveAdSuccess below comes first.
		receiveHandler.sendEmptyMessage(10);
		if (adListener != null) {
			adListener.onReceiveAdSuccess(getAdIdentify());
		}
	}

	public void setAdStatusListener(FtadStatusListener listener) {
		adListener = listener;
	}

	public String getAdIdentify() {
		return adIdentify;
	}

	public void setAdIdentify(String adIdentify) {
		this.adIdentify = adIdentify;
	}

	/**
	 * Whether the view is in a visible window, whatever its own visibility.
	 */
	boolean isViewShow() {
		// getWindowVisibility is VISIBLE only while the view is attached to a shown window, so a
		// detached view never takes ads.
		return getWindowVisibility() == VISIBLE;
	}
}

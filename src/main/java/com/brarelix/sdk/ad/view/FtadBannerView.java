/*
 * Takes one ad and keeps it. The first viewable ad becomes pendingAd, is turned into an
 * AdContentView on the main thread, then stays as showAd. From then on canReceiveAd is false and
 * later hand-outs are ignored; nothing here clears showAd. Type "3" clicks reach showPopup, and
 * the popup's show and dismiss come back as full-screen events and an ad close.
 */
package com.brarelix.sdk.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;

import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.data.FtadShowState;
import com.brarelix.sdk.base.bitmap.BitmapLoader;
import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.jumpview.JumpViewListener;

/**
 * The banner: it takes one text ("2") or image ("3") ad and shows it through an AdContentView.
 * When no usable ad comes, FtadManager hands it null and the banner reports onShowAdFailed.
 */
public class FtadBannerView extends FtadView implements JumpViewListener {

	private static final String[] canReceiveTypes = { "2", "3" };

	Bitmap closeBitmap;

	Handler handler;

	private AdItem showAd;

	public FtadBannerView(Context context) {
		super(context);
	}

	@Override
	protected final void init(Context context, AttributeSet attrs) {
		// Assigned here rather than where they are declared, because init runs before the field
		// initialisers.
		closeBitmap = BitmapLoader.loadFromAssets(null, context, "ftad", "ftad_close_fullscreen.png");
		handler = new BannerHandler(this);
	}

	@Override
	public final boolean canReceiveAd() {
		// False while an ad waits to be shown, once one is shown, and while the banner is out of a
		// visible window.
		return isViewShow() && pendingAd == null && showAd == null;
	}

	/**
	 * An ad that cannot be shown is refused with onReceiveAdFailad; null means the answer had no
	 * ad left for this banner.
	 */
	@Override
	public final void receiveAdContent(Object data) {
		// Once an ad is pending or shown, every hand-out is ignored, null included.
		if (pendingAd != null || showAd != null) {
			return;
		}
		if (data == null) {
			// Null goes straight to showAdContent, which finds no pendingAd and reports
			// onShowAdFailed.
			receiveHandler.sendEmptyMessage(10);
		} else if (data instanceof AdItem) {
			// Never busy: a banner with nothing pending or shown can always take a viewable ad.
			takeAd((AdItem) data, false);
		}
	}

	@Override
	protected final void showAdContent() {
		AdItem ad = pendingAd;
		if (ad == null) {
			if (adListener != null) {
				adListener.onShowAdFailed(getAdIdentify(), FtadShowState.ad_content_error);
			}
			return;
		}
		// showContent sets plain LayoutParams on the content, so it runs before the content is
		// added and the params are turned into this layout's own.
		AdContentView content = new AdContentView(getContext());
		content.setAdView(this);
		content.setJumpViewListener(this);
		content.showContent(ad, AdItem.isClickable(ad));
		// Replaces whatever the banner showed before.
		removeAllViews();
		addView(content, new LayoutParams(content.getLayoutParams()));
		// showAd is set before pendingAd is cleared, so canReceiveAd never sees both empty.
		showAd = ad;
		pendingAd = null;
		if (adListener != null) {
			adListener.onShowAdSuccess(getAdIdentify());
		}
	}

	@Override
	public final String[] getCanReceiveAdType() {
		return canReceiveTypes;
	}

	/**
	 * The ad the banner shows, or null.
	 */
	public final AdItem getShowAd() {
		return showAd;
	}

	/**
	 * Opens the shown ad in an AdPopup.
	 */
	public final void showPopup() {
		handler.sendEmptyMessage(1);
	}

	@Override
	public final void onJumpViewShow(JumpView jumpView) {
		if (adListener != null) {
			adListener.onAdFullScreenShow(getAdIdentify());
		}
	}

	@Override
	public final void onJumpViewDismiss(JumpView jumpView) {
		// A dismissed popup reports both the full-screen close and the ad close; the banner keeps
		// showing its ad.
		if (adListener != null) {
			adListener.onAdFullScreenClose(getAdIdentify());
			adListener.onAdClosed(getAdIdentify());
		}
	}

	/**
	 * Load events from the jump view are not used.
	 */
	@Override
	public final void onJumpViewLoadFinished(JumpView jumpView) {
	}

	@Override
	public final void onJumpViewLoadProgressChanged(JumpView jumpView, int progress) {
	}

	@Override
	public final void onJumpViewLoadStarted(JumpView jumpView) {
	}
}

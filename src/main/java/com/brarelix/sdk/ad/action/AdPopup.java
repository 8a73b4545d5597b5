/*
 * A full-screen popup for the banner's shown ad, built by JumpView.show through initView once the
 * setters have run. It holds the centred thumbnail, which opens clickUrl1 when tapped, and a close
 * button at the top right that asks to be dismissed. The banner is both its listener and its
 * source of the ad.
 */
package com.brarelix.sdk.ad.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.view.FtadBannerView;
import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.jumpview.JumpViewListener;

/**
 * The popup of a banner's ad: its thumbnail, which opens clickUrl1, and a close button, over the
 * screen, shown with JumpView.show. Its listener hears onJumpViewShow and onJumpViewDismiss.
 */
public final class AdPopup extends JumpView {

	/**
	 * Set before show; the close button shows whatever bitmap this holds at that point.
	 */
	private Bitmap closeBitmap;

	private FtadBannerView adView;

	public AdPopup(Context context) {
		super(context);
	}

	public final void setCloseBitmap(Bitmap closeBitmap) {
		this.closeBitmap = closeBitmap;
	}

	/**
	 * Must be set before show, which wraps it; the close button calls that wrapper.
	 */
	public final void setJumpViewListener(JumpViewListener listener) {
		jumpViewListener = listener;
	}

	public final void setAdView(FtadBannerView adView) {
		this.adView = adView;
	}

	@Override
	protected final void initView(Context context, AttributeSet attrs) {
		// Without a view or a shown ad, only the close button is added.
		final AdItem ad = adView != null ? adView.getShowAd() : null;
		if (ad != null) {
			ImageView image = new ImageView(context);
			image.setImageBitmap(ad.getThumbnailBitmap());
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The tap opens the URL but does not dismiss the popup.
					AdClickHandler.openUrl(getContext(), ad.getClickUrl1());
				}
			});
			addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		ImageView close = new ImageView(context);
		close.setImageBitmap(closeBitmap);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// After show this is JumpView's wrapper, which dismisses the dialog. The banner
				// then hears onJumpViewDismiss from the dialog's dismiss listener.
				jumpViewListener.onJumpViewDismiss(AdPopup.this);
			}
		});
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}
}

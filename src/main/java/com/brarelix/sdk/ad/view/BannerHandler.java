/*
 * Opens a popup for a banner ad when the handler receives message 1, and ignores every other
 * message.
 */
package com.brarelix.sdk.ad.view;

import android.os.Handler;
import android.os.Message;

import com.brarelix.sdk.ad.action.AdPopup;

final class BannerHandler extends Handler {
	private FtadBannerView bannerView;
	BannerHandler(FtadBannerView bannerView) {
		this.bannerView = bannerView;
	}
	@Override
	public final void handleMessage(final Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case 1:
				// The popup reuses the banner's close bitmap and reports its jump view events back
				// to the banner.
				AdPopup popup = new AdPopup(bannerView.getContext());
				popup.setCloseBitmap(bannerView.closeBitmap);
				popup.setJumpViewListener(bannerView);
				popup.setAdView(bannerView);
				popup.show();
				break;
			default:
				break;
			}	
		}
		
	}
}

package com.brarelix.sdk.ad.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.view.FtadBannerView;
import com.brarelix.sdk.ad.view.FtadView;
import com.brarelix.sdk.base.jumpview.JumpViewListener;
import com.brarelix.sdk.base.log.Logger;

/**
 * Acts on a click by the ad's click type.
 */
public final class AdClickHandler {

	private static final String tag = AdClickHandler.class.getSimpleName();

	/**
	 * Types 1, 2 and 9 open clickUrl1 in the browser; type 3 opens the banner's popup. The
	 * download types (4, 4.1, 4.2) are not handled here. True when the click was acted on.
	 */
	public static final boolean handleClick(FtadView adView, AdItem ad, JumpViewListener l) {
		if (adView == null || !AdItem.isClickable(ad)) {
			return false;
		}
		String clickType = ad.getClickType();
		if (clickType.equals("1") || clickType.equals("2") || clickType.equals("9")) {
			return openUrl(adView.getContext(), ad.getClickUrl1());
		} else if (clickType.equals("3") && adView instanceof FtadBannerView) {
			((FtadBannerView) adView).showPopup();
			return true;
		}
		return false;
	}

	static boolean openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Logger.error(tag, e);
			return false;
		}
	}
}

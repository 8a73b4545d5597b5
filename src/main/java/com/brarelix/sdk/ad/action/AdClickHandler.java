/*
 * Turns a click on an ad into one action chosen by the ad's click type: a browser intent, the
 * banner's popup, or a download prompt built by DownloadNotificationFactory from the ad's fields
 * and the kept click-stat URL. handleClick is the entry point. clickStatUrl reads the task list
 * that FtadManager saved from the last ad answer. openUrl is shared with AdPopup.
 */
package com.brarelix.sdk.ad.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.brarelix.sdk.ad.banner.AdBannerViews;
import com.brarelix.sdk.ad.data.AdItem;
import com.brarelix.sdk.ad.view.FtadBannerView;
import com.brarelix.sdk.ad.view.FtadView;
import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.jumpview.JumpViewListener;
import com.brarelix.sdk.base.log.Logger;
import com.brarelix.sdk.base.stat.StatEvent;
import com.brarelix.sdk.notify.download.DownloadNotificationFactory;

import java.util.ArrayList;

/**
 * Acts on a click by the ad's click type.
 */
public final class AdClickHandler {

	private static final String tag = AdClickHandler.class.getSimpleName();

	/**
	 * Types 1, 2 and 9 open clickUrl1 in the browser; type 3 opens the banner's popup. The
	 * download types (4, 4.1, 4.2) show the download prompt for the app at clickUrl1 with the
	 * package name clickUrl3; its stats go to the server's click task. True when the click was
	 * acted on.
	 */
	public static final boolean handleClick(FtadView adView, AdItem ad, JumpViewListener l) {
		// Nothing is done for a missing view or for an ad that AdItem.isClickable refuses.
		if (adView == null || !AdItem.isClickable(ad)) {
			return false;
		}
		String clickType = ad.getClickType();
		// Types are compared as strings, so "4.1" is a type of its own and not a number. A type
		// "3" click on a view that is not a banner falls through to false.
		if (clickType.equals("1") || clickType.equals("2") || clickType.equals("9")) {
			return openUrl(adView.getContext(), ad.getClickUrl1());
		} else if (clickType.equals("3") && adView instanceof FtadBannerView) {
			((FtadBannerView) adView).showPopup();
			return true;
		} else if (clickType.equals("4") || clickType.equals("4.1") || clickType.equals("4.2")) {
			// Each ad field goes under its own key. The icon and thumbnail are the bitmaps
			// FtadManager loaded, and they are null when their URL was not valid.
			Bundle params = new Bundle();
			params.putParcelable("downicon", ad.getIconBitmap());
			params.putString("downtitle", ad.getTitle());
			params.putString("downcontent", ad.getClickSlogan());
			params.putString("downpkgname", ad.getClickUrl3());
			params.putString("downurl", ad.getClickUrl1());
			// May be null when no click task was kept; the key is put anyway.
			params.putString("clickstaturl", clickStatUrl(adView.getContext()));
			params.putParcelable("downbitmap", ad.getThumbnailBitmap());
			params.putString("downbitmapurl", ad.getClickUrl2());
			JumpView view = new DownloadNotificationFactory().create(adView.getContext(), params);
			// The caller's listener is set before show, which wraps it and still passes it the
			// show and dismiss events.
			view.jumpViewListener = l;
			view.show();
			return true;
		}
		// Any other click type, an unknown one included, is not acted on.
		return false;
	}

	/**
	 * The URL of the kept server task of type "2", the click; null when there is none.
	 */
	static String clickStatUrl(Context context) {
		// The list is raw and each item is cast. A null list, or one without a type "2" task,
		// gives null; the first matching task wins.
		ArrayList tasks = AdBannerViews.loadTaskList(context);
		for (int i = 0; tasks != null && i < tasks.size(); i++) {
			StatEvent task = (StatEvent) tasks.get(i);
			if ("2".equals(task.type)) {
				return task.url;
			}
		}
		return null;
	}

	/**
	 * NEW_TASK lets a non-activity context, such as the view's own, start the activity. When no
	 * app handles the URL, the exception is logged and false is returned.
	 */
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

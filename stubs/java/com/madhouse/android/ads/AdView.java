/*
 * Stand-in for the madhouse ad SDK's banner view (the SDK itself is not served by any registry).
 * It shows a plain banner instead of fetching one, and reports event 1 for the new ad, or 2 when
 * no application id was set, on the main thread after setListener.
 */
package com.madhouse.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout {
	private final String adSpaceId;

	public AdView(Context context, AttributeSet attrs, int defStyle, String adSpaceId,
			int refreshSeconds, int adMeasure, boolean testMode) {
		super(context, attrs, defStyle);
		if (adSpaceId == null || adSpaceId.length() == 0) {
			throw new IllegalArgumentException("no ad space id");
		}
		this.adSpaceId = adSpaceId;
	}

	public void setListener(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (AdManager.applicationId == null || AdManager.applicationId.length() == 0) {
					listener.onAdEvent(AdView.this, 2);
					return;
				}
				TextView banner = new TextView(getContext());
				banner.setText("Smartmad ad " + adSpaceId);
				banner.setTextColor(Color.WHITE);
				banner.setBackgroundColor(Color.rgb(0x30, 0x30, 0x90));
				banner.setPadding(20, 10, 20, 10);
				addView(banner);
				listener.onAdEvent(AdView.this, 1);
			}
		});
	}
}

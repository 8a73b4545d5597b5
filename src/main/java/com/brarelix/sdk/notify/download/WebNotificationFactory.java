/*
 * Builds a WebNotificationView from a Bundle, setting its url, notification id and click stat url;
 * the page itself loads later, when the view is shown.
 */
package com.brarelix.sdk.notify.download;

import android.content.Context;
import android.os.Bundle;

import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.sys.JumpViewFactory;

public class WebNotificationFactory extends JumpViewFactory {

	// 根据ViewParams构造NotificationView
	@Override
	public final JumpView create(Context context, Bundle viewParams) {
		WebNotificationView view = new WebNotificationView(context);
		if (viewParams != null) {
			view.setUrl(viewParams.getString("url"));
			// A missing key gives 0.
			view.setNotificationId(viewParams.getInt("notificationid"));
			view.setClickStatUrl(viewParams.getString("clickstaturl"));
		}
		return view;
	}
}

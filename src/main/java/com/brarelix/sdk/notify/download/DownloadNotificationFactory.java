/*
 * Builds a DownloadNotificationView from a Bundle of launch parameters. Each value is read under
 * its own key and passed to the matching setter, and then refresh copies the fields into the
 * widgets.
 */
package com.brarelix.sdk.notify.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.brarelix.sdk.base.jumpview.JumpView;
import com.brarelix.sdk.base.sys.JumpViewFactory;

public class DownloadNotificationFactory extends JumpViewFactory {
	@Override
	public final JumpView create(Context context, Bundle viewParams) {
		DownloadNotificationView view = new DownloadNotificationView(context);
		if (viewParams != null) {
			// Bundle.getInt returns 0 for a missing key, so an absent id becomes notification id
			// 0.
			view.setNotificationId(viewParams.getInt("notificationid"));
			view.setIcon((Bitmap) viewParams.getParcelable("downicon"));
			view.setTitle(viewParams.getString("downtitle"));
			view.setType(viewParams.getString("downtype"));
			view.setSize(viewParams.getString("downsize"));
			view.setContent(viewParams.getString("downcontent"));
			view.setPkgName(viewParams.getString("downpkgname"));
			view.setDownloadUrl(viewParams.getString("downurl"));
			view.setClickStatUrl(viewParams.getString("clickstaturl"));
			view.setDownBitmap((Bitmap) viewParams.getParcelable("downbitmap"));
			view.setBitmapUrl(viewParams.getString("downbitmapurl"));
		}
		// Called even when viewParams is null; refresh skips any widget that is still null.
		view.refresh();
		return view;
	}
}

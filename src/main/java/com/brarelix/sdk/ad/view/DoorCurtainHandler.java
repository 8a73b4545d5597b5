/*
 * Applies door curtain changes on the handler's thread. Message 1 sets the height from arg1.
 * Messages 2 and 3 switch the curtain to its fully open or fully closed look and notify the ad
 * listener. Message 4 shows the open look during a drag, with no callback.
 */
package com.brarelix.sdk.ad.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

final class DoorCurtainHandler extends Handler {
	private FtadDoorCurtainView doorCurtain;
	DoorCurtainHandler(FtadDoorCurtainView doorCurtain) {
		this.doorCurtain = doorCurtain;
	}
	@Override
	public final void handleMessage(final Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case 1:
				// The curtain must sit in a FrameLayout, because its layout params are cast to
				// FrameLayout.LayoutParams.
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) doorCurtain.getLayoutParams();
				param.height = msg.arg1;
				doorCurtain.setLayoutParams(param);
				break;
			case 2:// 完全打开
				doorCurtain.contentView.setVisibility(View.GONE);
				doorCurtain.curtainImage.setImageBitmap(doorCurtain.closeBitmap);
				doorCurtain.fullScreenView.setVisibility(View.VISIBLE);
				if (doorCurtain.adListener != null) {
					doorCurtain.adListener.onAdFullScreenShow(doorCurtain.getAdIdentify());
				}
				break;
			case 3:// 完全关闭
				doorCurtain.contentView.setVisibility(View.VISIBLE);
				doorCurtain.curtainImage.setImageBitmap(doorCurtain.showBitmap);
				doorCurtain.fullScreenView.setVisibility(View.GONE);
				if (doorCurtain.adListener != null) {
					doorCurtain.adListener.onAdFullScreenClose(doorCurtain.getAdIdentify());
				}
				break;
			case 4: // 移动中
				doorCurtain.contentView.setVisibility(View.GONE);
				doorCurtain.curtainImage.setImageBitmap(doorCurtain.closeBitmap);
				doorCurtain.fullScreenView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}	
		}
	}
}

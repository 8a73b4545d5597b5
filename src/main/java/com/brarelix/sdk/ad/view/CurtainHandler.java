/*
 * Applies the window curtain's messages on the handler's thread. Messages 2 and 3 are the settled
 * open and closed states: they swap the handle icon and tell the listener. Message 4 is the
 * dragging state. The open thread, the close thread and the touch listener send these messages.
 */
package com.brarelix.sdk.ad.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

final class CurtainHandler extends Handler {
	private FtadWindowCurtainView curtain;
	CurtainHandler(FtadWindowCurtainView curtain) {
		this.curtain = curtain;
	}
	/**
	 * The width-wise twin of DoorCurtainHandler: arg1 in message 1 is the new width; open shows
	 * the web content, closed hides it.
	 */
	@Override
	public final void handleMessage(final Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case 1:
				FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) curtain.getLayoutParams();
				param.width = msg.arg1;
				curtain.setLayoutParams(param);
				break;
			case 2:// 完全打开
				curtain.contentView.setVisibility(View.VISIBLE);
				curtain.curtainImage.setImageBitmap(curtain.closeBitmap);
				if (curtain.adListener != null) {
					// Sent at the end of every open, including one that started at full width.
					curtain.adListener.onAdFullScreenShow(curtain.getAdIdentify());
				}
				break;
			case 3:// 完全关闭
				curtain.contentView.setVisibility(View.GONE);
				curtain.curtainImage.setImageBitmap(curtain.showBitmap);
				if (curtain.adListener != null) {
					curtain.adListener.onAdFullScreenClose(curtain.getAdIdentify());
				}
				break;
			case 4: // 移动中
				// Shows the content but reports nothing, so a drag alone never counts as a
				// full-screen show.
				curtain.contentView.setVisibility(View.VISIBLE);
				curtain.curtainImage.setImageBitmap(curtain.closeBitmap);
				break;
			default:
				break;
			}
		}
	}
}

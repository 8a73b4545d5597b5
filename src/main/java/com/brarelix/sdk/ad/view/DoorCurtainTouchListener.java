/*
 * Lets the user drag a door curtain's height with one finger, then hands the release or cancel to
 * the curtain's finishSlide and resets both tracked positions. The height stays between minHeight
 * and the parent's height.
 */
package com.brarelix.sdk.ad.view;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

final class DoorCurtainTouchListener implements View.OnTouchListener {
	private FtadDoorCurtainView doorCurtain;
	DoorCurtainTouchListener(FtadDoorCurtainView doorCurtain) {
		this.doorCurtain = doorCurtain;
	}
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// screenHeight is refreshed from the parent's height on every event, so the parent must be
		// a FrameLayout.
		doorCurtain.screenHeight = ((FrameLayout) doorCurtain.getParent()).getHeight();
		float screenY = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doorCurtain.downY = screenY;
			break;

		case MotionEvent.ACTION_UP:
			doorCurtain.finishSlide();
			doorCurtain.downY = 0;
			doorCurtain.lastY = 0;
			return true;

		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) doorCurtain.getLayoutParams();
			if (doorCurtain.position == 0) {
				// For position 0 a downward move grows the curtain, and for position 1 it shrinks
				// it. With height 200, lastY 300 and a move to 320, position 0 gives 220 and
				// position 1 gives 180.
				param.height = (int) (param.height + (screenY - doorCurtain.lastY));
			} else if (doorCurtain.position == 1) {
				param.height = (int) (param.height - (screenY - doorCurtain.lastY));
			}
			if (param.height < doorCurtain.minHeight) {
				param.height = doorCurtain.minHeight;
			}
			
			if (param.height > doorCurtain.screenHeight) {
				
				param.height = doorCurtain.screenHeight;
				
			}
			doorCurtain.setLayoutParams(param);

			// ACTION_DOWN leaves lastY equal to downY, so the first move after a press sends no
			// message 4.
			if (doorCurtain.lastY != doorCurtain.downY) {
				Message msg = doorCurtain.handler.obtainMessage();
				msg.what = 4;
				doorCurtain.handler.sendMessage(msg);
			}
			break;
		case MotionEvent.ACTION_CANCEL: // 结束滑动
			doorCurtain.finishSlide();
			doorCurtain.downY = 0;
			doorCurtain.lastY = 0;
			return true;
		default:
			return true;
		}
		doorCurtain.lastY = screenY;
		return true;
	}
}

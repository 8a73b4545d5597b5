/*
 * Lets a drag on the window curtain resize it live. On release it hands over to finishSlide, which
 * completes the slide with an open or close thread. The curtain's downX and lastX carry the
 * gesture from one touch event to the next.
 */
package com.brarelix.sdk.ad.view;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

final class CurtainTouchListener implements View.OnTouchListener {
	private FtadWindowCurtainView curtain;
	CurtainTouchListener(FtadWindowCurtainView curtain) {
		this.curtain = curtain;
	}
	/**
	 * The width-wise twin of DoorCurtainTouchListener.
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		float screenX = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastX is also set to the press point below, so the first move measures from there.
			curtain.downX = screenX;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			curtain.finishSlide();
			// Reset so the next gesture starts fresh; finishSlide has already read both values.
			curtain.downX = 0;
			curtain.lastX = 0;
			return true;

		case MotionEvent.ACTION_MOVE:
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) curtain.getLayoutParams();
			// Left grows with a drag to the right and right with a drag to the left, within
			// minWidth..screenWidth.
			if (curtain.position == FtadWindowCurtainView.Position_left) {
				// Example: a left curtain 200 px wide dragged 30 px to the right becomes 230 px; a
				// right curtain dragged the same way becomes 170 px.
				param.width = (int) (param.width + (screenX - curtain.lastX));
			} else if (curtain.position == FtadWindowCurtainView.Position_right) {
				param.width = (int) (param.width - (screenX - curtain.lastX));
			}
			if (param.width < curtain.minWidth) {
				param.width = curtain.minWidth;
			}
			if (param.width > curtain.screenWidth) {
				param.width = curtain.screenWidth;
			}
			curtain.setLayoutParams(param);

			// On the first move after a press, lastX still equals downX, so the curtain resizes
			// without entering the moving state.
			if (curtain.lastX != curtain.downX) {
				Message msg = curtain.handler.obtainMessage();
				msg.what = 4;
				curtain.handler.sendMessage(msg);
			}
			break;
		default:
			// Other actions return early and leave lastX untouched.
			return true;
		}
		curtain.lastX = screenX;
		return true;
	}
}

/*
 * Animates the window curtain open off the main thread. It sends one width message per step to the
 * curtain's handler, then the open message at the end.
 */
package com.brarelix.sdk.ad.view;

import android.os.Message;

final class CurtainOpenThread extends Thread {
	private FtadWindowCurtainView curtain;
	private final int startWidth;
	CurtainOpenThread(FtadWindowCurtainView curtain, int start) {
		this.curtain = curtain;
		startWidth = start;
	}
	/**
	 * Widens 10 px every 10 ms up to screenWidth, with the last step clamped. For example, 100 to
	 * 400 takes 30 steps, about 300 ms. Message 2 is always sent at the end.
	 */
	public final void run() {
		int from = startWidth;
		int to = curtain.screenWidth;
		// When the curtain is already at screenWidth, only the open message goes out; it still
		// shows the page and reports it.
		if (from != to) {
			int move = 10;
			while (from < to) {
				from = from + move;
				if (from > to) {
					from = to;
				}
				Message msg1 = curtain.handler.obtainMessage();
				msg1.what = 1;
				msg1.arg1 = from;
				curtain.handler.sendMessage(msg1);

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt only shortens one pause.
					e.printStackTrace();
				}
			}
		}
		Message msg = curtain.handler.obtainMessage();
		msg.what = 2;
		curtain.handler.sendMessage(msg);
	}
}

/*
 * Animates the window curtain closed off the main thread. It posts width steps to the curtain's
 * handler, which applies them.
 */
package com.brarelix.sdk.ad.view;

import android.os.Message;

final class CurtainCloseThread extends Thread {
	private FtadWindowCurtainView curtain;
	private final int startWidth;
	CurtainCloseThread(FtadWindowCurtainView curtain, int start) {
		this.curtain = curtain;
		startWidth = start;
	}
	/**
	 * Narrows 10 px every 10 ms down to minWidth, with the last step clamped. For example, 400 to
	 * 100 takes 30 steps. Message 3 is always sent at the end.
	 */
	public final void run() {
		int from = startWidth;
		int to = curtain.minWidth;
		// When the curtain is already at minWidth, only the closed message is sent.
		if (from != to) {
			int move = 10;
			// A start below minWidth skips the loop and still sends message 3.
			while (from > to) {
				from = from - move;
				if (from < to) {
					from = to;
				}
				Message msg1 = curtain.handler.obtainMessage();
				msg1.what = 1;
				msg1.arg1 = from;
				curtain.handler.sendMessage(msg1);

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupt only cuts the pause short; the close carries on.
					e.printStackTrace();
				}
			}
		}
		Message msg = curtain.handler.obtainMessage();
		msg.what = 3;
		curtain.handler.sendMessage(msg);
	}
}

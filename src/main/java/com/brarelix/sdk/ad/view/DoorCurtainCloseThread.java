/*
 * Closes a door curtain from a background thread by lowering its height 10 px every 10 ms. Each
 * height is posted to the curtain's handler as message 1, and message 3 follows once the curtain
 * is closed.
 */
package com.brarelix.sdk.ad.view;

import android.os.Message;

final class DoorCurtainCloseThread extends Thread {
	private FtadDoorCurtainView doorCurtain;
	private final int startHeight;
	DoorCurtainCloseThread(FtadDoorCurtainView doorCurtain, int start) {
		this.doorCurtain = doorCurtain;
		startHeight = start;
	}
	public final void run() {
		int from = startHeight;
		int to = doorCurtain.minHeight;
		if (from != to) {
			int move = 10;
			while (from > to) {
				from = from - move;
				// The last step is clamped: starting at 95 with minHeight 40 posts 85, 75 … 45 and
				// then 40.
				if (from < to) {
					from = to;
				}
				Message msg1 = doorCurtain.handler.obtainMessage();
				msg1.what = 1;
				msg1.arg1 = from;
				doorCurtain.handler.sendMessage(msg1);

				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Message msg = doorCurtain.handler.obtainMessage();
		msg.what = 3;
		doorCurtain.handler.sendMessage(msg);
	}
}

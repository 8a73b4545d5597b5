/*
 * Opens a door curtain by raising its height 10 px every 10 ms toward screenHeight. Each height is
 * posted as message 1, then message 2 follows. A start at or above screenHeight sends only message
 * 2.
 */
package com.brarelix.sdk.ad.view;

import android.os.Message;

final class DoorCurtainOpenThread extends Thread {
	private FtadDoorCurtainView doorCurtain;
	private final int startHeight;
	DoorCurtainOpenThread(FtadDoorCurtainView doorCurtain, int start) {
		this.doorCurtain = doorCurtain;
		startHeight = start;
	}
	public final void run() {
		int from = startHeight;
		int to = doorCurtain.screenHeight;
		if (from != to) {
			int move = 10;
			while (from < to) {
				from = from + move;
				// Clamping lands exactly on the target: from 1905 toward 1920 it posts 1915 and
				// then 1920.
				if (from > to) {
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
		msg.what = 2;
		doorCurtain.handler.sendMessage(msg);
	}
}

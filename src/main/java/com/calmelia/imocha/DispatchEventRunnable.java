/*
 * Forwards one event code to the ad view's event listener when run, so the callback can be posted
 * to another thread or queue.
 */
package com.calmelia.imocha;

final class DispatchEventRunnable implements Runnable {

    private IMochaAdView adView;
    private IMochaEventCode eventCode;

    DispatchEventRunnable(IMochaAdView adView , IMochaEventCode eventCode) {
        this.adView = adView;
        this.eventCode = eventCode;
    }

    @Override
    public final void run() {
        adView.eventListener.onEvent(adView, eventCode);
    }
}

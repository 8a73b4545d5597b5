package com.calmelia.imocha;

/** Receives an ad's events on the main thread. */
public interface IMochaAdListener {
    void onEvent(IMochaAd ad, IMochaEventCode code);
}

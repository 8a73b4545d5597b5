package com.calmelia.imocha;

/** An imocha ad; it reports its events to one listener. */
public interface IMochaAd {
    void setIMochaAdListener(IMochaAdListener listener);
}

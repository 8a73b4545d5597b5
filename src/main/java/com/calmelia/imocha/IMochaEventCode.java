package com.calmelia.imocha;

/** The events an IMochaAdView reports. */
public enum IMochaEventCode {
    adDownloadFinish, adTypeError, adWillInteract, downloadError, networkError, parseError, saveAdError
}

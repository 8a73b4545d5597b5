/*
 * Implementations get an int error code on failure; the other two callbacks carry no data.
 */
package com.huawei.juad.android;

/**
 * Callbacks of a JuAdView: an ad page was shown, no ad could be had, the ad was clicked.
 */
public interface AdListener {
    public void onReceiveAd();

    public void onReceiveFailed(int errorCode);

    public void onAdClick();
}

/*
 * Callback set through which an ad view reports its events, each call naming the view by its
 * adIdentify; FtadView.takeAd sends the receive calls, and the banner and curtain views send the
 * show, full-screen and close calls.
 */
package com.brarelix.sdk.ad;

import com.brarelix.sdk.ad.data.FtadReceiveState;
import com.brarelix.sdk.ad.data.FtadShowState;

/**
 * Events of an ad view; each names the view by its ad identify.
 */
public interface FtadStatusListener {

	void onReceiveAdSuccess(String adIdentify);

	void onReceiveAdFailad(String adIdentify, FtadReceiveState receiveState);

	void onShowAdSuccess(String adIdentify);

	void onShowAdFailed(String adIdentify, FtadShowState showState);

	void onClick(String adIdentify);

	void onAdFullScreenShow(String adIdentify);

	void onAdFullScreenClose(String adIdentify);

	void onAdClosed(String adIdentify);
}

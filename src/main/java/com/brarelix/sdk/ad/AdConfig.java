package com.brarelix.sdk.ad;

import com.brarelix.sdk.ad.data.FtadClickAnimType;

/**
 * Settings of the ad SDK, shared by the whole process.
 */
public class AdConfig {

	/**
	 * Asks the server for test ads.
	 */
	public static boolean testMode = false;

	/**
	 * The animation a tap on an ad plays before its click is handled.
	 */
	public static FtadClickAnimType clickAnimType = FtadClickAnimType.anim_random;
}

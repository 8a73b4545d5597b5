/*
 * Static store of the coordinates the app last reported.
 */
package com.brarelix.sdk.base.device;

/**
 * The last coordinates the app gave; the ad request carries them when location is enabled.
 */
public final class FtLocation {

	/**
	 * Both stay 0.0 until updateLocationInfo first runs.
	 */
	private static double latitude;

	private static double longitude;

	public static final void updateLocationInfo(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}

	public static final double getLatitude() {
		return latitude;
	}

	public static final double getLongitude() {
		return longitude;
	}
}

/*
 * Stand-in for the madhouse ad SDK's AdManager (the SDK itself is not served by any registry).
 * It only keeps the application id that AdView needs.
 */
package com.madhouse.android.ads;

import android.content.Context;

public class AdManager {
	static String applicationId;

	public static void setApplicationId(Context context, String id) {
		applicationId = id;
	}
}

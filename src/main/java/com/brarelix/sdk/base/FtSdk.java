/*
 * Static entry points for the host app that forward to AppInfo, which keeps the key, the channel
 * and the location flag as process-wide static state, and to FtLocation for coordinates.
 */
package com.brarelix.sdk.base;

import android.content.Context;

import com.brarelix.sdk.base.device.FtLocation;
import com.brarelix.sdk.base.session.AppInfo;

public class FtSdk {
    public final static String getFtBaseSdkVersion() {
        return "1.1.1";
    }

    public final static void setAppKey(String key) {
        AppInfo.setAppKey(key);
    }

    public final static String getAppKey() {
        return AppInfo.getAppKey();
    }

    public final static void setCanLocation(boolean canLocation) {
        AppInfo.setCanLocation(canLocation);
    }

    /**
     * Reports only the flag set through setCanLocation, and is false until that is called.
     */
    public final static boolean isLocation() {
        return AppInfo.isLocationEnabled();
    }

    public final static void updateLoactionInfo(double latitude, double longitude) {
        FtLocation.updateLocationInfo(latitude, longitude);
    }

    /**
     * The first call reads the manifest and caches the result, so after that only setChannelId
     * with a non-empty value changes it.
     */
    public final static String getChannelId(Context context) {
        return AppInfo.getChannelId(context);
    }

    public final static void setChannelId(String channelId) {
        AppInfo.setChannelId(channelId);
    }


}

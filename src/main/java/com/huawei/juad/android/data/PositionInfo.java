/*
 * Coordinates plus four name fields; isEmpty looks only at the names, never at lat or lng.
 */
package com.huawei.juad.android.data;

/**
 * A device position and the place names found for it; only the names go to the ad server.
 */
public class PositionInfo {
    public double lat;

    public double lng;

    /**
     * Names start as empty strings rather than null, which isEmpty relies on when it calls length.
     */
    public String countryName = "";

    public String provinceName = "";

    public String cityName = "";

    public String info = "";

    /**
     * True while no place name is known.
     */
    public boolean isEmpty() {
        return countryName.length() == 0 && provinceName.length() == 0
                && cityName.length() == 0 && info.length() == 0;
    }
}

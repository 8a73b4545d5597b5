/*
 * Static helpers and cached values for the SDK: hex-encoded MD5 digests and a banner size that
 * stays 0x0 until InitJuAdSize runs. CACHE_URL and cachedPositionInfo are plain public statics
 * that any caller may overwrite.
 */
package com.huawei.juad.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.huawei.juad.android.data.PositionInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * State shared by the SDK's parts: the ad request URL last built, the last position found and
 * the banner size.
 */
public class JuAdUtil {
    // 最近一次生成的广告请求URL
    public static String CACHE_URL = "";

    /**
     * Null until some caller stores a position.
     */
    public static PositionInfo cachedPositionInfo;

    private static int bannerWidth;

    private static int bannerHeight;

    public static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff keeps a negative byte positive, so -1 prints as ff, with two
            // digits for each byte.
            buf.append(String.format("%02x", data[i] & 0xff));
        }
        return buf.toString();
    }

    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform's default charset, so non-ASCII input is hashed in that
            // encoding.
            return convertToHex(md.digest(str.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            return "00000000000000000000000000000000";
        }
    }

    /**
     * The banner spans the shorter side of the screen, at the 320x50 banner ratio.
     */
    public static void InitJuAdSize(Context context) {
        bannerWidth = getAdWidth(context);
        // Integer division: a 720-pixel side gives 720*50/320 = 112, with the .5 dropped.
        bannerHeight = bannerWidth * 50 / 320;
    }

    public static int getBannerWidth() {
        return bannerWidth;
    }

    public static int getBannerHeight() {
        return bannerHeight;
    }

    /**
     * The screen's shorter side in pixels.
     */
    public static int getAdWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}

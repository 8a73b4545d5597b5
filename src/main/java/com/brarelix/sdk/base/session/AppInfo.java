/*
 * Process-wide store of app facts and SDK settings held in static fields: the app key, channel,
 * location and ad flags, phone number, user id, package name and version. Most getters fill their
 * field lazily on first use from the Context, the package manager or the SdkConfigPrefs file and
 * then return the cached value. A value computed from a null context, often "", therefore sticks
 * for the life of the process. The key and channel setters ignore empty strings, so once set those
 * values can be replaced but not cleared.
 */
package com.brarelix.sdk.base.session;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.brarelix.sdk.base.config.SdkConfigPrefs;
import com.brarelix.sdk.base.device.FtDevice;
import com.brarelix.sdk.base.log.Logger;

/**
 * Fractal Sdk applications information, these information should not changes before application died
 */
public class AppInfo {
    private static final String logTag = AppInfo.class.getSimpleName();

    private static int screenMinSize;
    private static String versionName;
    private static String versionCode;
    private static String packageName;
    private static String channelId;
    private static boolean canLocation;
    private static String appKey;

    public static final void setAppKey(final String key) {
        if (!TextUtils.isEmpty(key)) {
            appKey = key;
        }
    }

    public final static String getAppKey() {
        return appKey;
    }

    private static boolean adEnabled;

    public static final void setAdEnabled(boolean enable) {
        adEnabled = enable;
    }

    public final static boolean isAdEnabled() {
        return adEnabled;
    }

    /**
     * def: false
     */
    public final static void setCanLocation(boolean canLocation) {
        AppInfo.canLocation = canLocation;
    }

    public final static boolean isLocationEnabled() {
        return canLocation;
    }

    private final static String phoneNumberKey = "phonenumber";

    private static boolean phoneNumberSaved;
    private static String phoneNumber;

    public static final String getPhoneNumber(Context context) {
        // Only null triggers a lookup, so an empty string once stored here is kept; a null from
        // both sources makes the lookup repeat on the next call.
        if (phoneNumber == null) {
            if (context != null) {
                phoneNumber = SdkConfigPrefs.getString(context, phoneNumberKey, null);
                Logger.log(logTag, "get phone number " + phoneNumber);
            }

            // The saved value is preferred, and the device is asked only when nothing usable was
            // saved.
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = FtDevice.getPhoneNumber(context);
            }
        }

        return phoneNumber;
    }

    public final static void clearPhoneNumberSaved() {
        phoneNumberSaved = false;
    }

    /**
     * Marks the number as saved even when the value is empty or the write fails, but not when the
     * context is null; the cached phoneNumber field is not updated.
     */
    public final static void savePhoneNumber(Context context, String phoneNumberValue) {
        if (!TextUtils.isEmpty(phoneNumberValue)) {
            if (context == null) {
                return;
            }

            if (SdkConfigPrefs.putString(context, phoneNumberKey, phoneNumberValue)) {
                Logger.log(logTag, "save phone number success " + phoneNumberValue);
            } else {
                Logger.log(logTag, "save phone number failed " + phoneNumberValue);
            }
        }

        phoneNumberSaved = true;
    }

    /**
     * This stays false once savePhoneNumber has run, until clearPhoneNumberSaved makes it true
     * again.
     */
    public final static boolean needsPhoneNumberSave() {
        return !phoneNumberSaved;
    }

    private static int iconMargin;

    public static final int getIconMargin(Context context) {
        if (iconMargin == 0) {
            // Integer math gives 3/20 of the shorter screen side, e.g. 720 * 3 / 20 = 108; a zero
            // result is worked out again on the next call.
            iconMargin = getScreenMinSize(context) * 3 / 20;
        }
        return iconMargin;
    }

    private static int notificationIcon = android.R.drawable.ic_menu_manage;

    public static final int getNotificationIcon(Context context) {
        // A drawable named "ftnotificationicon" in the app takes priority over any id set through
        // setNotificationIcon; the context must not be null.
        int notiResId = context.getResources().getIdentifier("ftnotificationicon",
                "drawable", context.getPackageName());
        return notiResId == 0 ? notificationIcon : notiResId;
    }

    public static final boolean setNotificationIcon(Context context, int iconResId) {
        boolean result = false;

        // getDrawable throws Resources.NotFoundException for an unknown id rather than returning
        // null, so an invalid id throws here.
        if (context != null && context.getResources().getDrawable(iconResId) != null) {
            notificationIcon = iconResId;
            result = true;
        }

        return result;
    }

    public final static int getScreenMinSize(Context context) {
        // Cached once non-zero; if the device reports a zero side, it is queried again on each
        // call.
        if (screenMinSize == 0) {
            int screenWidth = FtDevice.getScreenWidth(context);
            int screenHeight = FtDevice.getScreenHeight(context);

            screenMinSize = Math.min(screenWidth, screenHeight);
        }
        return screenMinSize;
    }

    /**
     * Channel id from the BRARELIX_CHANNEL_ID manifest meta-data, unless set explicitly
     */
    public final static String getChannelId(Context context) {
        // Only the first call reads the manifest; once set, including to "" when the context is
        // null or the meta-data is missing, the manifest is not read again.
        if (channelId == null) {
            if (context != null) {
                // Any exception in the lookup, such as NameNotFoundException, is swallowed, and
                // the id then falls back to an empty string below.
                try {
                    final PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                                context.getPackageName(), PackageManager.GET_META_DATA);

                        if (applicationInfo != null) {

                            if (applicationInfo.metaData != null) {

                                try {
                                    // Manifest meta-data written as digits is stored by Android as
                                    // an integer, so it is read as one and turned into text. Text
                                    // fails the cast and is read as text; an absent value fails
                                    // the unboxing and leaves the id empty.
                                    int channelIdInt = (Integer) applicationInfo.metaData.get("BRARELIX_CHANNEL_ID");
                                    channelId = channelIdInt + "";
                                } catch (ClassCastException e) {
                                    channelId = applicationInfo.metaData.getString("BRARELIX_CHANNEL_ID");
                                }


                                // Reached after either path, this reads the text form once more
                                // when the first attempt left nothing.
                                if (channelId == null || channelId.length() <= 0) {
                                    channelId = applicationInfo.metaData
                                            .getString("BRARELIX_CHANNEL_ID");
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            if (channelId == null) {
                channelId = "";
            }
        }
        return channelId;
    }

    public static final void setChannelId(String ch) {
        if (!TextUtils.isEmpty(ch)) {
            channelId = ch;
        }
    }

    /**
     * 返回程序版本名
     */
    public final static String getVersionName(Context context) {
        // With a context but a failed lookup, the field stays null and the lookup is retried on
        // the next call; a null context caches "" for good.
        if (versionName == null) {
            PackageInfo packageInfo = null;
            if (context != null) {
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(
                            getPackageName(context), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                }
            } else {
                versionName = "";
            }
        }

        return versionName;
    }

    /**
     * 返回程序版本号
     */
    public final static String getVersionCode(Context context) {
        if (versionCode == null) {
            PackageInfo packageInfo = null;
            if (context != null) {
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(
                            getPackageName(context), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                if (packageInfo != null) {
                    // The integer code is turned into text, e.g. 12 becomes "12".
                    versionCode = String.valueOf(packageInfo.versionCode);
                }
            } else {
                versionCode = "";
            }
        }

        return versionCode;
    }

    /**
     * 返回程序包名
     */
    public final static String getPackageName(Context context) {
        // The first value is kept, so a call with a null context caches "" and later calls with a
        // context still return "".
        if (packageName == null) {
            if (context != null) {
                packageName = context.getPackageName();
            } else {
                packageName = "";
            }
        }

        return packageName;
    }

    public static String sessionId;

    private static String ftadUserId;

    /**
     * Write-once: the id is stored only when none is known in memory or in the preferences file,
     * so the first id wins. The memory value is set even without a context, and a null id fails
     * the preference write because putString refuses null.
     */
    public final static void saveFtadUserId(Context context, String userIdValue) {
        if (TextUtils.isEmpty(getFtadUserId(context))) {
            ftadUserId = userIdValue;
            if (context != null) {
                if (SdkConfigPrefs.putString(context, "ftaduserid", userIdValue)) {
                    Logger.log(logTag, "save ftad user id success " + userIdValue);
                } else {
                    Logger.log(logTag, "save ftad user id failed " + userIdValue);
                }
            }
        }

    }

    public final static String getFtadUserId(Context context) {
        // A missing stored id becomes "" and is cached, so later calls do not read the file again
        // until saveFtadUserId sets a value.
        if (ftadUserId == null) {
            if (context != null) {
                ftadUserId = SdkConfigPrefs.getString(context, "ftaduserid", null);
                Logger.log(logTag, "get ftad user id " + ftadUserId);
            }

            if (ftadUserId == null) {
                ftadUserId = "";
            }
        }

        return ftadUserId;
    }
}

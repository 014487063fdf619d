/*
 * Stateless getters for device, locale and battery facts; each returns a string, and the lookups
 * that can fail return "" rather than null.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 设备信息工具类
 */
public class DevicesUtil {

    public static String getDeviceType() {
        // A fixed value that does not depend on the device.
        return "android";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, which is mapped to "".
        return id == null ? "" : id;
    }

    /** IMEI 需要 READ_PHONE_STATE 且 Android 10 起不再对应用开放，取不到时返回 "" */
    public static String getDeviceId(Context context) {
        try {
            android.telephony.TelephonyManager tm =
                    (android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including a SecurityException when the permission is missing, is
            // caught and turned into "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTimeZone() {
        // An IANA zone ID such as "Asia/Tokyo", not an offset.
        return TimeZone.getDefault().getID();
    }

    /** 电量百分比，取不到时返回 "" */
    public static String getBatteryStatus(Context context) {
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return "";
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percentage, truncated: level 37 of scale 50 gives 3700 / 50 = 74; a missing
        // extra (-1) or a zero scale yields "".
        return (level < 0 || scale <= 0) ? "" : String.valueOf(level * 100 / scale);
    }

    public static String getSystemLanguage() {
        // The lowercase ISO language code, such as "ja", with no country part.
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        // The uppercase region code, or "" when the default locale has none.
        return Locale.getDefault().getCountry();
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}

/*
 * Reads and writes private SharedPreferences values by key; the shorter int and boolean overloads
 * fill in the SDK default file name and delegate to the file-taking versions, which all open the
 * file through sp.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类；不指定文件名时使用 SDK 默认文件
 */
public class ApplicationPrefUtils {

    public static final String DEFAULT_SP_STORAGE = "RIVERSDK_SP_STORAGE";

    /**
     * MODE_PRIVATE limits the file to this app; the framework hands back the same instance for
     * repeated calls with one name.
     */
    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Only int and boolean have default-file shortcuts; strings always need an explicit file name.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, DEFAULT_SP_STORAGE, key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        setInt(context, DEFAULT_SP_STORAGE, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, DEFAULT_SP_STORAGE, key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        setBoolean(context, DEFAULT_SP_STORAGE, key, value);
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return sp(context, fileName).getInt(key, defValue);
    }

    public static void setInt(Context context, String fileName, String key, int value) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after sees the new value but a process kill before the write may lose it.
        sp(context, fileName).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        // A key stored under another type makes the getter throw ClassCastException instead of
        // returning defValue.
        return sp(context, fileName).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String fileName, String key, boolean value) {
        sp(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        // defValue is returned only when the key is absent; a stored value is returned as is.
        return sp(context, fileName).getString(key, defValue);
    }

    public static void setString(Context context, String fileName, String key, String value) {
        sp(context, fileName).edit().putString(key, value).apply();
    }
}

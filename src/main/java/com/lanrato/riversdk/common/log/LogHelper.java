/*
 * Writes every message under one global tag, with the caller's tag put in front of the message
 * text; init replaces that tag and switches debug output.
 */
package com.lanrato.riversdk.common.log;

import android.util.Log;

/**
 * SDK 日志输出类。init 之前及非 Debug 模式下只输出 warn 和 error。
 */
public class LogHelper {

    private static String sTag = "RiverSDK";

    private static boolean sDebug = false;

    public static void init(String tag, boolean debug) {
        // A null or empty tag keeps the previous global tag, while the debug flag is always
        // overwritten.
        if (tag != null && tag.length() > 0) {
            sTag = tag;
        }
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            // Example: d("Login", "ok") logs "Login: ok" under the tag "RiverSDK" until init
            // supplies another tag.
            Log.d(sTag, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(sTag, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(sTag, tag + ": " + msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(sTag, tag + ": " + msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(sTag, tag + ": " + msg);
    }
}

/*
 * Checks the active network through ConnectivityManager; both public methods share one lookup and
 * treat a missing service, no active network, or a network not yet connected in the same way.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtil {

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is still connecting counts as no network.
        return info != null && info.isConnected();
    }

    /** "WIFI"、"MOBILE" 等，无网络时返回 "NONE" */
    public static String getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service is reported as no active network rather than throwing.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}

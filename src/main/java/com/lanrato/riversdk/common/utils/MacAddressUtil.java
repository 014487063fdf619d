/*
 * Reads the Wi-Fi interface's hardware address from the Java network interface list and formats it
 * as colon-separated uppercase hex.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * MAC 地址工具类
 */
public class MacAddressUtil {

    /** wlan0 的 MAC 地址，取不到时返回 "" */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only an interface named wlan0, in any letter case, is considered; a device using
                // another name gets "".
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    // A null hardware address ends the search at once with "".
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X on a Byte prints its unsigned value, so -1 becomes "FF"; six bytes give
                    // 17 characters in colon-joined pairs.
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // Exceptions, including a null interface list passed to Collections.list, are printed
            // and fall through to "".
            e.printStackTrace();
        }
        return "";
    }
}

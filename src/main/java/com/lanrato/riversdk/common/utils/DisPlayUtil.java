/*
 * Reports the screen size as text, taken from the app resources' display metrics.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕信息工具类
 */
public class DisPlayUtil {

    /** "宽*高"，单位像素 */
    public static String getScreenResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width comes first, so the order follows the current orientation, for example "1080*2340"
        // in portrait.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }
}

/*
 * Stateless helpers for Activity and dialog state, timestamps, the clipboard and the advertising
 * ID; the ID lookup turns every failure into an empty string.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * Activity 及通用工具
 */
public class ActivityUtils {

    /** Activity 不为空且未结束、未销毁 */
    public static boolean isActivityValid(Activity activity) {
        // Both checks are needed because an Activity is finishing for a while before it is
        // destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /** 对话框正在显示时才关闭 */
    public static void safeDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                // Any exception from dismiss is printed and swallowed, so the caller carries on.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 当前毫秒时间戳 */
    public static String getTimeStamp() {
        // Milliseconds since the Unix epoch as decimal text, currently 13 digits.
        return String.valueOf(System.currentTimeMillis());
    }

    public static void copyToClipboard(Context context, String text) {
        // A null context throws NullPointerException; a missing clipboard service does nothing.
        // The clip label is "text".
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * 获取 Google 广告 ID（阻塞调用，须在子线程执行）。设备上没有 Google Play 服务时返回 ""。
     */
    public static String getGoogleAdvertisingId(Context context) {
        try {
            // The client is loaded by reflection, so the SDK builds and runs without the Play
            // services ads library; if the class is absent, forName throws and the catch returns
            // "".
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}

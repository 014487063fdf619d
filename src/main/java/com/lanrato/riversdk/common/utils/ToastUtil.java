/*
 * Shows short toasts from text or a string resource name, and skips a null context or empty text.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtil {

    public static void toastByData(Context context, String msg) {
        if (context != null && StringUtils.isNotEmpty(msg)) {
            // Toast.show needs a thread with a Looper, normally the main thread.
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** 按字符串资源名显示；资源不存在时不显示 */
    public static void toastByResName(Context context, String resName) {
        int id = ResourceUtils.getStringId(context, resName);
        // getIdentifier returns 0 for an unknown name, which suppresses the toast.
        if (id != 0) {
            toastByData(context, context.getString(id));
        }
    }
}

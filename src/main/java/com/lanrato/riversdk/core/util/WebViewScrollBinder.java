/*
 * Sets adjust-resize soft input on the given window, so its layout shrinks above the keyboard
 * rather than being covered.
 */
package com.lanrato.riversdk.core.util;

import android.view.Window;
import android.view.WindowManager;

/**
 * 软键盘弹出时调整窗口大小, 使页面(及其中的WebView)可以滚动到输入位置
 */
public class WebViewScrollBinder {

    public static void bind(Window window) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}

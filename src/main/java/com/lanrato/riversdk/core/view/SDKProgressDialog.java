/*
 * Untitled dialog showing only a spinner on a transparent window. Back and outside touches cannot
 * cancel it, so the caller must dismiss it. showDialog skips show() while the dialog is visible,
 * so repeated calls open nothing extra.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络请求中显示的加载框（不可取消）
 */
public class SDKProgressDialog extends Dialog {

    public SDKProgressDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!isShowing()) {
            show();
        }
    }
}

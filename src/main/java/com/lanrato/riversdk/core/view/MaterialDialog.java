/*
 * Wraps an AlertDialog.Builder in chained setters that each forward to the builder and return
 * this; show() then builds and displays the dialog in one step.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 简单的提示对话框：标题、内容和一个按钮；点按钮先关闭对话框再回调
 */
public class MaterialDialog {

    private final AlertDialog.Builder builder;

    public MaterialDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public MaterialDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, final View.OnClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first means the listener always runs with the dialog already closed.
                dialog.dismiss();
                if (listener != null) {
                    // The dialog button is not a View here, so the listener is called with null
                    // and must not use its argument.
                    listener.onClick(null);
                }
            }
        });
        return this;
    }

    public void show() {
        builder.show();
    }
}

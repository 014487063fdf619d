/*
 * Shows a two-button resupply prompt that cannot be cancelled, in three variants that differ only
 * in the string resource names for the message and buttons. show checks the activity, then builds
 * the dialog on the UI thread. bindButton makes each button dismiss the dialog and report
 * onConfirm or onCancel. An invalid activity or a failed build reaches the listener as onError.
 */
package com.lanrato.riversdk.core.resupply.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.resupply.callback.ResupplyDialogListener;

/**
 * 补单询问框：进服时再次补发、补单确认、补单失败联系客服
 */
class ResupplyDialogs {

    static void showEnterServerConfirm(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_resupply_enter_server", "r1_resupply_confirm", "r1_resupply_later", listener);
    }

    static void showResupplyConfirm(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_resupply_ask", "r1_resupply_confirm", "r1_resupply_cancel", listener);
    }

    static void showRemindConfirm(Activity activity, ResupplyDialogListener listener) {
        show(activity, "r1_resupply_failed", "r1_resupply_contact", "r1_resupply_close", listener);
    }

    private static void show(final Activity activity, final String message, final String confirm,
                             final String cancel, final ResupplyDialogListener listener) {
        // An invalid activity is reported at once on the calling thread, before anything is posted
        // to the UI thread.
        if (!ActivityUtils.isActivityValid(activity)) {
            listener.onError(new IllegalStateException("activity is not valid"));
            return;
        }
        // Dialogs must be created and shown on the main thread, so the work is posted there and
        // callers may call from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Not cancelable, so neither back press nor a tap outside can close it; the
                    // only way out is a button, and each button reaches the listener.
                    dialog.setCancelable(false);
                    // Any exception while building the dialog, including from looking up resources
                    // by name, goes to onError instead of escaping on the UI thread.
                    View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "r1_resupply_dialog"), null);
                    ((TextView) view.findViewById(ResourceUtils.getResourceId(activity, "tv_resupply_message")))
                            .setText(ResourceUtils.getStringId(activity, message));
                    bindButton(dialog, view, "tv_resupply_confirm", confirm, true, listener);
                    bindButton(dialog, view, "tv_resupply_cancel", cancel, false, listener);
                    dialog.setContentView(view);
                    dialog.show();
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        });
    }

    private static void bindButton(final Dialog dialog, View parent, String id, String text,
                                   final boolean confirm, final ResupplyDialogListener listener) {
        TextView button = (TextView) parent.findViewById(ResourceUtils.getResourceId(parent.getContext(), id));
        button.setText(ResourceUtils.getStringId(parent.getContext(), text));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before calling the listener means the dialog is already gone when the
                // listener runs, so the listener can open the next prompt without two dialogs on
                // screen.
                ActivityUtils.safeDismiss(dialog);
                if (confirm) {
                    listener.onConfirm();
                } else {
                    listener.onCancel();
                }
            }
        });
    }
}

/*
 * Abstract pair of handlers for a dialog's confirm and cancel buttons.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 对话框按钮回调
 */
public abstract class DialogCallback {

    public abstract void onConfirm();

    public abstract void onCancel();
}

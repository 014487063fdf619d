/*
 * Button events of a resupply dialog, plus onError when the dialog cannot be shown.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * 补单询问框的按钮回调
 */
public interface ResupplyDialogListener {

    void onConfirm();

    void onCancel();

    void onError(Exception e);
}

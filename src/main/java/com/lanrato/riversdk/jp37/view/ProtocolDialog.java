/*
 * Wraps a full-screen MFDialog that asks the user to accept terms, using a layout with protocol
 * and privacy buttons as its content. The class extends DialogCallback and registers itself as the
 * MFDialog's callback. The agree and disagree buttons therefore come back to onConfirm and
 * onCancel here. Each of these hides the dialog, reports the choice to the presenter and then
 * forwards it to the caller's callback. The protocol and privacy buttons only ask the presenter to
 * open the matching page and leave the dialog open.
 */
package com.lanrato.riversdk.jp37.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.jp37.presenter.ProtocolPresenter;

public class ProtocolDialog extends DialogCallback implements View.OnClickListener{
    public static final String TAG = "ProtocolDialog";

    private Activity activity;
    private MFDialog dialog;

    private Button protocolButton;
    private Button privacyButton;

    private ProtocolPresenter presenter;

    /**
     * The caller's callback, notified after the presenter on either choice; it may be null.
     */
    private DialogCallback callback;

    public ProtocolDialog(Activity activity,DialogCallback callback){
        this.activity = activity;
        this.callback = callback;
        this.presenter = new ProtocolPresenter();

        initViews(activity);
    }

    private void initViews(Activity activity){
        View contentView = LayoutInflater.from(activity).
                inflate(ResourceUtils.getLayoutId(activity,"k1_sdk_protocol_layout"), null);
        protocolButton = (Button) contentView.findViewById(ResourceUtils.getResourceId(activity,"btn_protocol"));
        privacyButton = (Button) contentView.findViewById(ResourceUtils.getResourceId(activity,"btn_privacy"));

        protocolButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        // The title and both button labels come from string resources looked up by name.
        String title = activity.getString(ResourceUtils.getStringId(activity,"k1_sdk_protocol_title"));
        String confirmText = activity.getString(ResourceUtils.getStringId(activity,"k1_sdk_agree_protocol"));
        String cancelText = activity.getString(ResourceUtils.getStringId(activity,"k1_sdk_disagree_protocol"));

        dialog = new MFDialog(activity,true);
        // setContent(View) hides MFDialog's own text and shows the protocol and privacy buttons
        // instead. setCanceled(true) lets back or an outside tap close it; that counts as the
        // cancel button.
        dialog.setTitle(title)
                .setCanceled(true)
                .setContent(contentView)
                .setClickListener(confirmText,cancelText,this);
        // MFDialog's button path uses dismiss, which does not fire this listener. onCancel
        // therefore runs once for the cancel button and once for a back or outside-tap cancel,
        // never twice for one action.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ProtocolDialog.this.onCancel();
            }
        });
    }

    /**
     * 是否隐藏logo
     * @param hide
     */
    public ProtocolDialog setLogoHidden(boolean hide){
        if (dialog != null){
            dialog.setHideLogo(hide);
        }
        return this;
    }

    public void showDialog(){
        // Does nothing once ActivityUtils reports the activity as not valid.
        if (!ActivityUtils.isActivityValid(activity)){
            return;
        }
        if (dialog != null){
            dialog.show();
        }
    }

    public void hideDialog(){
        if (!ActivityUtils.isActivityValid(activity)){
            return;
        }
        if (dialog != null){
            ActivityUtils.safeDismiss(dialog);
        }
    }

    @Override
    public void onClick(View view) {
        if (presenter == null){
            return;
        }
        // Protocol and privacy taps do not close the dialog; they only hand the activity to the
        // presenter.
        if (view.equals(protocolButton)){
            presenter.openProtocol(activity);
        } else if (view.equals(privacyButton)){
            presenter.openPrivacy(activity);
        }
    }

    @Override
    public void onCancel() {
        // Closes the dialog however onCancel was reached, then tells the presenter, then the
        // caller, in that order.
        hideDialog();
        if (presenter != null){
            presenter.disagreeProtocol(activity);
        }
        if (callback != null){
            callback.onCancel();
        }
    }

    @Override
    public void onConfirm() {
        // Same order as onCancel: close, record agreement through the presenter, then notify the
        // caller.
        hideDialog();
        if (presenter != null){
            presenter.agreeProtocol(activity);
        }
        if (callback != null){
            callback.onConfirm();
        }
    }
}

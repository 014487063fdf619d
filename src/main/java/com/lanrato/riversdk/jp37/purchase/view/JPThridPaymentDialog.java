/*
 * Modal dialog that offers a choice between the store and a third-party payment page, with a close
 * button. Each of the three buttons dismisses the dialog and then calls the matching
 * PaymentSelectListener method. Back press and outside touch cannot cancel it, so the player has
 * to press one of these buttons.
 */
package com.lanrato.riversdk.jp37.purchase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.listener.PaymentSelectListener;
import com.lanrato.riversdk.core.view.BaseDialog;

public class JPThridPaymentDialog extends BaseDialog implements View.OnClickListener {

    private Context context;

    private ImageView closeButton;
    private View googlePlayButton;
    private View thirdPaymentButton;

    private PaymentSelectListener listener;

    public JPThridPaymentDialog(Context context,PaymentSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and view ids are looked up by name at runtime. The layout needs views named
        // iv_close, ll_google_play and ll_third_payment for the listener setup below to work.
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "k1_sdk_dialog_payment"), null);
        setContentView(view);

        closeButton = (ImageView) view.findViewById(ResourceUtils.getResourceId(context, "iv_close"));
        googlePlayButton = view.findViewById(ResourceUtils.getResourceId(context, "ll_google_play"));
        thirdPaymentButton = view.findViewById(ResourceUtils.getResourceId(context, "ll_third_payment"));

        closeButton.setOnClickListener(this);
        googlePlayButton.setOnClickListener(this);
        thirdPaymentButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched against the views found in initViews, and a click on any other view
        // does nothing. The dialog is dismissed before the listener runs, and a null listener only
        // closes it.
        if(v.equals(closeButton)){
            dismiss();
            if(listener!=null){
                listener.onCancel();
            }
        } else if(v.equals(googlePlayButton)){
            dismiss();
            if(listener!=null){
                listener.onGooglePlayPayment();
            }
        } else if(v.equals(thirdPaymentButton)){
            dismiss();
            if(listener!=null){
                listener.onThridPayment();
            }
        }
    }
}

/*
 * Handles a delivery that PurchaseChain reports as failed. With the dialog enabled, it marks the
 * resupply start on the chain and shows the ResupplyPlugin dialog with the chain's PurchaseParams.
 * It then ends the run through resupplyEnd with whatever the retry or the user's choice produces.
 * With the dialog disabled, it finishes the chain at once with the delivery's code and message.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyListener;
import com.lanrato.riversdk.core.resupply.plugin.ResupplyPlugin;

import org.json.JSONObject;

/**
 * 发货失败后交给补发: 询问用户是否补发, 补发失败时可联系客服
 */
public class ContactServiceAction extends ResultAction<StorePurchaseData> {

    public interface Listener {
        void contactCS(Activity activity);
    }

    /**
     * May be null, in which case the contact choice only ends the run.
     */
    private final Listener listener;
    private final boolean showResupplyDialog;

    public ContactServiceAction(String name, Listener listener) {
        this(name, listener, true);
    }

    /**
     * @param showResupplyDialog false 时不询问补发, 直接结束流程
     */
    public ContactServiceAction(String name, Listener listener, boolean showResupplyDialog) {
        super(name);
        this.listener = listener;
        this.showResupplyDialog = showResupplyDialog;
    }

    @Override
    public void run(final ActionContext actionContext, final StorePurchaseData data) {
        if (!showResupplyDialog) {
            // The failed delivery code, such as 20050, and its message are passed on unchanged.
            actionContext.chain.finish(actionContext.code, actionContext.message, data);
            return;
        }
        actionContext.chain.resupplyStart(data);
        ResupplyPlugin.getInstance().showResupplyDialog(actionContext.activity, data, actionContext.chain.getPurchaseParams(),
                new ResupplyListener<JSONObject>() {
                    @Override
                    public void onResupplySuccess(JSONObject object) {
                        // A successful resupply ends the run with code 1.
                        actionContext.chain.resupplyEnd(1, "", data);
                    }

                    @Override
                    public void onResupplyFailure(String originalError) {
                        // A failed resupply keeps the original delivery code but reports the
                        // resupply's own error text.
                        actionContext.chain.resupplyEnd(actionContext.code, originalError, data);
                    }

                    @Override
                    public void onResupplyCancel() {
                        // Cancel and the contact choice both end the run with the original
                        // delivery failure.
                        actionContext.chain.resupplyEnd(actionContext.code, actionContext.message, data);
                    }

                    @Override
                    public void onContactService() {
                        if (listener != null) {
                            // The contact hook runs before the run ends, using the activity from
                            // the context.
                            listener.contactCS(actionContext.activity);
                        }
                        actionContext.chain.resupplyEnd(actionContext.code, actionContext.message, data);
                    }
                });
    }
}

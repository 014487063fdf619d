/*
 * PurchaseChain picks this action after a successful delivery. It consumes the delivered purchase
 * through chain.consume and finishes with the context's code and message once consume calls back,
 * whether or not the consume itself succeeded.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Collections;

/**
 * 预注册奖励发货成功后消耗该购买, 然后结束流程
 */
public class PreRegisterEndAction extends ResultAction<StorePurchaseData> {

    public PreRegisterEndAction(String name) {
        super(name);
    }

    @Override
    public void run(final ActionContext actionContext, final StorePurchaseData data) {
        actionContext.chain.consume(Collections.singletonList(data), new Runnable() {
            @Override
            public void run() {
                actionContext.chain.finish(actionContext.code, actionContext.message, data);
            }
        });
    }
}

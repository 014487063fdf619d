/*
 * Adds a typed callback to the action context. checkPurchaseHistory fills it with the chain's own
 * callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * 补发检测流程的上下文
 */
public class CheckPurchaseContext extends ResultAction.ActionContext {
    public PurchaseCallback<List<StorePurchaseData>> listener;
}

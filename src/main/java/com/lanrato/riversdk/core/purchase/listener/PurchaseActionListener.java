/*
 * Observer hooks for each stage of a purchase, in Start/End pairs, all empty by default. Early
 * stages carry the payment parameters, getOrderIdEnd hands over the built OrderInfo, and later
 * stages carry store purchase data.
 */
package com.lanrato.riversdk.core.purchase.listener;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.UnconsumedPurchase;

import java.util.List;
import java.util.Map;

/**
 * 支付流程各阶段的开始与结束(code 1 为成功)。子类只需覆盖关心的阶段。
 */
public abstract class PurchaseActionListener {

    public void initStart(PurchaseInfo purchaseInfo) {
    }

    public void initEnd(int code, String message, PurchaseInfo purchaseInfo) {
    }

    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
    }

    public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
    }

    public void queryProductStart(PurchaseInfo purchaseInfo) {
    }

    public void queryProductEnd(int code, String msg, PurchaseProductDetails productDetails) {
    }

    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
    }

    public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
    }

    public void inAppPurchaseStart(OrderInfo orderInfo) {
    }

    public void inAppPurchaseEnd(int code, String msg, StorePurchaseData storePurchaseData) {
    }

    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
    }

    /**
     * consumeList holds the purchases that were consumed, and unConsumeMap maps each one that was
     * not to its failure code and message. Keys compare by store order ID, so two entries with the
     * same orderId collapse into one.
     */
    public void consumeEnd(int code, String msg, List<StorePurchaseData> consumeList,
                           Map<StorePurchaseData, UnconsumedPurchase> unConsumeMap) {
    }

    public void deliverStart(List<StorePurchaseData> originalPurchases) {
    }

    public void deliverEnd(int code, String msg, List<StorePurchaseData> successPurchases,
                           List<StorePurchaseData> failedPurchases) {
    }

    /**
     * Resupply works on one purchase at a time, unlike consume and deliver, which take lists.
     */
    public void resupplyStart(StorePurchaseData originalPurchase) {
    }

    public void resupplyEnd(int code, String msg, StorePurchaseData storePurchase) {
    }
}

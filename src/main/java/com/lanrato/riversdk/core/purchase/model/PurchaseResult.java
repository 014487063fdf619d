/*
 * Pairs a product ID with the store purchase data of one delivery; both fields are set only
 * through the setters.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 发货结果
 */
public class PurchaseResult {

    private String productId;
    private StorePurchaseData storePurchaseData;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }
}

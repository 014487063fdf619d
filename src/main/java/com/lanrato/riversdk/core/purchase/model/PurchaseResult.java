package com.lanrato.riversdk.core.purchase.model;

/**
 * 发货结果
 */
public class PurchaseResult {

    private String productId;
    private StorePurchaseData storePurchaseData;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }
}

/*
 * Mutable record of one purchase as the store returns it, tagged with a store platform fixed at
 * construction. Identity is the store's order ID alone: equals and hashCode ignore every other
 * field, which lets these objects serve as keys in the consume results map. toString logs only
 * platform, order, product, payload and consume state.
 */
package com.lanrato.riversdk.core.purchase.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;

/**
 * 商店返回的购买数据。consumeStatus: 1 已消耗
 * 同一商店订单号(orderId)即同一笔购买
 */
public class StorePurchaseData {

    /**
     * Final and set only by the constructor, so an object never changes platform.
     */
    private final Platform platform;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String developerPayload;
    private String purchaseId;
    private String signature;
    private String originPurchaseData;
    private String purchaseToken;
    private String timestamp;
    private int purchaseState;
    /**
     * Starts at 0 until setConsumeStatus marks it.
     */
    private int consumeStatus;

    public StorePurchaseData(Platform platform) {
        this.platform = platform;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses and returns false for null, so equals(null) is false
        // without a separate check.
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        String other = ((StorePurchaseData) o).orderId;
        // Example: two objects with orderId "A" but different tokens are equal, and two objects
        // whose orderId is null are also equal to each other.
        return orderId == null ? other == null : orderId.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal objects share a hash; every
        // object with a null orderId gets hash 0.
        return orderId == null ? 0 : orderId.hashCode();
    }

    @Override
    public String toString() {
        // Signature, token and the raw purchase JSON are left out of the log string.
        return "StorePurchaseData{platform=" + platform + ", orderId=" + orderId + ", productId=" + productId
                + ", developerPayload=" + developerPayload + ", consumeStatus=" + consumeStatus + "}";
    }
}

/*
 * Immutable product details from the store, set once in the constructor. buildPurchaseModel copies
 * the product ID, currency code and price in micros into the order; the raw JSON is read only by
 * toString.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 商店返回的商品详情
 */
public class PurchaseProductDetails {

    private final String productId;
    private final String currencyCode;
    private final String priceMicros;
    private final String originalJson;

    public PurchaseProductDetails(String productId, String currencyCode, String priceMicros, String originalJson) {
        this.productId = productId;
        this.currencyCode = currencyCode;
        this.priceMicros = priceMicros;
        this.originalJson = originalJson;
    }

    public String getProductId() {
        return productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPriceMicros() {
        return priceMicros;
    }

    @Override
    public String toString() {
        // No separator is added between the class name and the JSON.
        return "PurchaseProductDetails" + originalJson;
    }
}

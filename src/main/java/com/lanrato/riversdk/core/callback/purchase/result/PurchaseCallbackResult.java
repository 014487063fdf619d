/*
 * Mutable holder for one purchase-stage result: platform name, order info, status code and extra
 * string parameters, all filled through setters.
 */
package com.lanrato.riversdk.core.callback.purchase.result;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付阶段结果(状态码及参数), 由 PurchaseCallbackDispatcher 分发
 */
public class PurchaseCallbackResult {

    private String platform;
    private PurchaseInfo purchaseInfo;
    private int statusCode;
    /**
     * Starts as an empty map, so getParams returns null only if setParams was given null.
     */
    private Map<String, String> params = new HashMap<String, String>();

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Stores the caller's map reference without copying it, so later changes to that map show
     * through here.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}

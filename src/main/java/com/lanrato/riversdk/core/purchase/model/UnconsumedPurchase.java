/*
 * Immutable code and message for a purchase the store did not consume. With code 5 and message
 * "busy", toString gives "[5]busy".
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * 消耗失败的原因
 */
public class UnconsumedPurchase {

    private final int code;
    private final String message;

    public UnconsumedPurchase(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "[" + code + "]" + message;
    }
}

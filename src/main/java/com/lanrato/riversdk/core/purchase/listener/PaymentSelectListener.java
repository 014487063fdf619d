/*
 * Receives the user's choice of store payment, third-party payment or cancelling.
 */
package com.lanrato.riversdk.core.purchase.listener;

/**
 * 支付方式选择
 */
public interface PaymentSelectListener {

    void onGooglePlayPayment();

    void onThridPayment();

    void onCancel();
}

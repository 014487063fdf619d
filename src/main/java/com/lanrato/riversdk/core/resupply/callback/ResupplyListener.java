/*
 * Adds a contact-service event to the resupply outcome callbacks.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * 补单结果回调，补单失败时可联系客服
 */
public interface ResupplyListener<T> extends ResupplyCallback<T> {

    void onContactService();
}

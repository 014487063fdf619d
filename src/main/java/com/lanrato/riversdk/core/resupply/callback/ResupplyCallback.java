/*
 * Outcome of a resupply: success with its result, failure with a message, or cancel.
 */
package com.lanrato.riversdk.core.resupply.callback;

/**
 * 补单结果回调
 */
public interface ResupplyCallback<T> {

    void onResupplySuccess(T result);

    void onResupplyFailure(String message);

    void onResupplyCancel();
}

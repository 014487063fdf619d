/*
 * A typed success result, or a failure code with a message.
 */
package com.lanrato.riversdk.functions.callback;

/**
 * 功能模块（支付、分享等）的回调
 */
public interface FunctionCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}

package com.lanrato.riversdk.core.callback;

/**
 * 业务结果回调。onFailure 是业务失败（服务器返回失败），onError 是请求出错；
 * 只实现 onSuccess/onError 的调用者，其 onFailure 转给 onError。
 */
public interface ResultCallback<T> {

    void onSuccess(int code, T result);

    void onError(int code, String msg);

    default void onFailure(int code, String msg) {
        onError(code, msg);
    }
}

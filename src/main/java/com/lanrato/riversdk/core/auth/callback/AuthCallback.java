package com.lanrato.riversdk.core.auth.callback;

/**
 * Result of a platform auth step (login, logout, bind, init).
 */
public interface AuthCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();
}

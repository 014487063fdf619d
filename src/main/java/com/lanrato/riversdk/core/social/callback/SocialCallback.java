package com.lanrato.riversdk.core.social.callback;

/**
 * Result of a social call (share, friends, invite, gift).
 */
public interface SocialCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);

    void onCancel();
}

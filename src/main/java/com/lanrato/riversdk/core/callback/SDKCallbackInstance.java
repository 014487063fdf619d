/*
 * Process-wide registry holding at most one game-supplied callback per SDKCallbackType. The
 * callbacks are kept untyped in a concurrent map, so any thread can register, check or fetch them.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按类型保存游戏注册的回调，供之后的流程取用
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        SWITCH,
        ACCOUNT_BINDINFO,
        PURCHASE,
        WEBVIEW
    }

    private static final SDKCallbackInstance instance = new SDKCallbackInstance();

    private final Map<SDKCallbackType, Object> callbacks = new ConcurrentHashMap<SDKCallbackType, Object>();

    public static SDKCallbackInstance getInstance() {
        return instance;
    }

    /** null 表示移除该类型的回调 */
    public void registerCallback(SDKCallbackType type, Object callback) {
        // A null callback clears the slot, because ConcurrentHashMap rejects null values.
        if (callback == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
        }
    }

    public boolean hasCallback(SDKCallbackType type) {
        return callbacks.containsKey(type);
    }

    /** 未注册时返回 null */
    @SuppressWarnings("unchecked")
    public <T> T getCallback(SDKCallbackType type) {
        // The cast is unchecked, so a callback of the wrong type fails with ClassCastException
        // where the caller assigns it, not here.
        return (T) callbacks.get(type);
    }
}

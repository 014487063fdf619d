package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * SDK 回调的基础接口
 */
public interface BaseCallback {

    void onResult(int code, Map<String, String> result);
}

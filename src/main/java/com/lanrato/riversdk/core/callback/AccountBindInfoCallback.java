/*
 * Callback that receives a status code and a string map of results.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * 账号绑定信息 / 切换账号回调
 */
public interface AccountBindInfoCallback {

    void onResult(int code, Map<String, String> result);
}

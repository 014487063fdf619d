package com.lanrato.riversdk.core.callback;

/**
 * 提供给游戏的回调：onResult(code, result)，code 为 1 表示成功
 */
public interface SDKCallback extends AccountBindInfoCallback {
}

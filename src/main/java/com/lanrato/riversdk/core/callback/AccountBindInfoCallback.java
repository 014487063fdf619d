package com.lanrato.riversdk.core.callback;

/**
 * 账号绑定信息 / 切换账号回调
 */
public interface AccountBindInfoCallback extends BaseCallback {
}

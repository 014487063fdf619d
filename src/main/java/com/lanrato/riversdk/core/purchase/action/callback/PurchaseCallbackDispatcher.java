/*
 * Passes one stage result to an SDKCallback after adding two entries to the result's params map:
 * errorCode, the status code as text, and errorMsg, copied from the msg entry.
 */
package com.lanrato.riversdk.core.purchase.action.callback;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.purchase.result.PurchaseCallbackResult;

/**
 * 分发支付阶段结果: 补全错误码与错误信息(errorCode, errorMsg), 有回调时交给回调
 */
public class PurchaseCallbackDispatcher {
    private static final String TAG = "PurchaseCallbackDispatcher";

    private final SDKCallback callback;

    /**
     * @param context  调用方的上下文(当前未使用)
     */
    public PurchaseCallbackDispatcher(Context context, SDKCallback callback) {
        this.callback = callback;
    }

    public void dispatch(PurchaseCallbackResult result) {
        // The params map is changed in place, so the caller's result also gains both keys.
        // errorMsg takes whatever msg holds.
        result.getParams().put("errorCode", String.valueOf(result.getStatusCode()));
        result.getParams().put("errorMsg", result.getParams().get("msg"));
        LogHelper.d(TAG, "dispatch platform=" + result.getPlatform() + " code=" + result.getStatusCode() + " params=" + result.getParams());
        // Without a callback the result is only logged.
        if (callback != null) {
            callback.onResult(result.getStatusCode(), result.getParams());
        }
    }
}

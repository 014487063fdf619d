/*
 * Logs a failed purchase and passes it to the game's callback as a code and a string map.
 */
package com.lanrato.riversdk.core.purchase.report;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付失败统一回调给游戏: (code, {msg, 附加参数})
 */
public class PurchaseFailureReporter {
    private static final String TAG = "PurchaseFailureReporter";

    public static void report(PurchaseInfo purchaseInfo, int code, String msg, Map<String, Object> exParams, SDKCallback callback) {
        // The warning is logged before the null check, so it is written even when no callback is
        // given.
        LogHelper.w(TAG, "purchase failure code=" + code + " msg=" + msg + " purchaseInfo=" + purchaseInfo);
        if (callback == null) {
            return;
        }
        Map<String, String> result = new HashMap<String, String>();
        if (exParams != null) {
            for (Map.Entry<String, Object> entry : exParams.entrySet()) {
                // String.valueOf turns a null value into the text "null".
                result.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Written after the extra parameters, so it replaces any "msg" key they carried.
        result.put("msg", msg);
        callback.onResult(code, result);
    }
}

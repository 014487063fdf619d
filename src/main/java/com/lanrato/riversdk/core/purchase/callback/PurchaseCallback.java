/*
 * Reports one stage's outcome: success carries data, while failure, cancel and error carry a code.
 */
package com.lanrato.riversdk.core.purchase.callback;

import java.util.Map;

/**
 * 支付流程各步骤的结果回调
 */
public interface PurchaseCallback<T> {

    void onSuccess(T data);

    void onFailure(int code, String message);

    void onCancel();

    void onError(int code, String msg, Map<String, Object> exParams);
}

package com.lanrato.riversdk.core.purchase.flow;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * getBusinessName's result is used as the purchase view class path. It must be non-empty, or
 * openPurchaseView returns without doing anything.
 */
public interface PurchaseBusiness {

    /**
     * 发起支付
     *
     * @param activity
     * @param purchaseInfo
     */
    void launchPurchase(Activity activity, PurchaseInfo purchaseInfo);

    /**
     * 带回调的支付
     *
     * @param activity
     * @param purchaseInfo
     * @param callback
     */
    void purchaseWithCallback(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /**
     * 获取支付界面的类路径
     *
     * @return
     */
    String getBusinessName();

}

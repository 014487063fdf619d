/*
 * Declares the server side of a purchase that PurchaseChain calls. createOrder answers before the
 * billing flow starts, and deliverPurchase answers after the bought item is consumed, both through
 * a PurchaseCallback. The other methods supply the delivery address and parameters, and
 * ContactServiceAction hands the whole object to the resupply dialog.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 支付流程中与服务端交互的部分: 下单、发货及补发参数
 */
public interface PurchaseParams {

    /**
     * onSuccess must carry the OrderInfo to continue the purchase. Any failure, cancel or error
     * ends the run with that code.
     */
    void createOrder(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                     PurchaseCallback<OrderInfo> callback);

    void deliverPurchase(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,
                         PurchaseCallback<PurchaseResult> callback);

    Map<String, String> buildParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData);

    /**
     * 发货(补发)地址
     */
    String getCallbackUrl(Platform platform);

    /**
     * 发货(补发)参数, 不含地址
     */
    Map<String, String> buildDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData);
}

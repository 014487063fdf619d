/*
 * Static helpers for a store payment. They read the store platform from app meta-data and the
 * pre-registration product ID from the SDK config map. They also convert between payment
 * parameters (PurchaseInfo) and the order record (OrderInfo): toPurchaseInfo turns an order back
 * into payment parameters, and buildPurchaseModel merges payment parameters with the server's
 * order ID and the store's product details. One shared static PurchaseInfo is replaced whole by
 * setPurchaseInfo.
 */
package com.lanrato.riversdk.core.purchase.flow;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * 当前支付的参数及商店配置
 */
public class PurchaseStoreConfig {

    private static PurchaseInfo purchaseInfo;

    public static void setPurchaseInfo(PurchaseInfo info) {
        purchaseInfo = info;
    }

    /**
     * 商店平台: meta-data RiverSDK.Store 为 oneStore 时为 ONESTORE, 否则为 GOOGLEPLAY
     */
    public static Platform getPlatform() {
        String store = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store");
        // The comparison ignores case, so "ONESTORE" also selects ONESTORE. A null or any other
        // value falls to GOOGLEPLAY, because equalsIgnoreCase returns false for null.
        return "oneStore".equalsIgnoreCase(store) ? Platform.ONESTORE : Platform.GOOGLEPLAY;
    }

    /**
     * 谷歌预注册奖励的商品ID(游戏配置 PRE_REGISTER_PRODUCTID), 未配置时为空
     */
    public static String getPreRegisterProductId(Context context) {
        return SDKInformation.getInstance().getSdkConfigMap().getStringData("PRE_REGISTER_PRODUCTID");
    }

    public static PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        PurchaseInfo info = new PurchaseInfo(orderInfo.getRoleId(), orderInfo.getRoleName(), orderInfo.getRoleLevel(),
                orderInfo.getServerId(), orderInfo.getProductId(), orderInfo.getCpOrderId(), orderInfo.getRemark(),
                orderInfo.getIsReward());
        // userId, loginAccount and purchaseType are not constructor arguments of PurchaseInfo, so
        // they are copied through setters afterwards.
        info.setUserId(orderInfo.getUid());
        info.setLoginAccount(orderInfo.getLoginAccount());
        info.setPurchaseType(orderInfo.getPurchaseType());
        return info;
    }

    /**
     * 由服务端订单号、支付参数及商品详情构建订单
     */
    public static OrderInfo buildPurchaseModel(String sdkOrderId, PurchaseInfo info, PurchaseProductDetails details) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setSdkOrderId(sdkOrderId);
        orderInfo.setUid(info.getUserId());
        orderInfo.setLoginAccount(info.getLoginAccount());
        orderInfo.setRoleId(info.getRoleId());
        orderInfo.setRoleName(info.getRoleName());
        orderInfo.setRoleLevel(info.getRoleLevel());
        orderInfo.setServerId(info.getServerId());
        orderInfo.setCpOrderId(info.getCpOrderId());
        orderInfo.setRemark(info.getRemark());
        orderInfo.setIsReward(info.getIsReward());
        orderInfo.setPurchaseType(info.getPurchaseType());
        // productId comes from the payment parameters, while cpProductId, currency and money come
        // from the store's product details; cpTagMoney keeps the price in micros as a string.
        orderInfo.setProductId(info.getProductId());
        orderInfo.setCpProductId(details.getProductId());
        orderInfo.setCpTagCurrency(details.getCurrencyCode());
        orderInfo.setCpTagMoney(details.getPriceMicros());
        // OrderInfo.compareTo sorts on this creation time in milliseconds, newest first; status
        // stays at its default of -1.
        orderInfo.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return orderInfo;
    }
}

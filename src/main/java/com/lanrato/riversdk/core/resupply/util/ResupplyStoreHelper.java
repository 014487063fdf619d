/*
 * Static wrappers around ResupplyDao for order info and store purchase data rows. Every method
 * first checks the DAO and its main argument for null or emptiness; when a check fails it does
 * nothing or returns a fallback instead of querying.
 */
package com.lanrato.riversdk.core.resupply.util;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;

public class ResupplyStoreHelper {

    /**
     * 保存订单信息
     */
    public static void putOrderInfo(ResupplyDao daoHelper, OrderInfo value) {
        if (daoHelper == null || value == null) {
            return;
        }
        daoHelper.insertOrderInfo(value);
    }

    public static void deleteOrderInfo(ResupplyDao daoHelper, String sdkOrderId) {
        // An empty sdk order id returns before the DAO, so no delete by empty key reaches the
        // database.
        if (daoHelper == null || TextUtils.isEmpty(sdkOrderId)) {
            return;
        }

        daoHelper.deleteOrderInfo(sdkOrderId);
    }

    /**
     * 保存订单状态
     */
    public static void saveOrderState(ResupplyDao daoHelper, String value, int status) {
        if (daoHelper == null || TextUtils.isEmpty(value)) {
            return;
        }

        daoHelper.updateOrderStatus(value, status);
    }

    /**
     * 加载订单信息，参数无效时返回空的OrderInfo
     */
    public static OrderInfo loadOrderInfo(ResupplyDao daoHelper, String orderId) {
        if (daoHelper == null || TextUtils.isEmpty(orderId)) {
            // Invalid input gives a new empty OrderInfo, not null, unlike findOrderInfo and
            // loadPurchaseData, which give null; callers must handle both forms.
            return new OrderInfo();
        }

        // What the DAO returns for an unknown order id is passed through unchanged.
        return daoHelper.getOrderInfo(orderId);
    }

    /**
     * 根据商品id和购买时间戳查找订单
     * @param timestamp 购买时间戳
     * @param productId 商品id
     */
    public static OrderInfo findOrderInfo(ResupplyDao daoHelper,String productId,String timestamp){
        if (daoHelper == null || TextUtils.isEmpty(productId)||TextUtils.isEmpty(timestamp)) {
            return null;
        }
        // Both the product id and the purchase timestamp are required; the DAO decides how they
        // match a stored order.
        return daoHelper.matchOrderInfo(productId,timestamp);
    }

    /**
     * 保存支付信息
     */
    public static void savePurchaseData(ResupplyDao daoHelper, StorePurchaseData value) {
        if(daoHelper == null || value == null) {
            return;
        }

        daoHelper.insertStorePurchaseData(value);
    }

    /**
     * 更新支付信息的developerPayload
     */
    public static void updateDeveloperPayload(ResupplyDao daoHelper, StorePurchaseData value) {
        if(daoHelper == null || value == null){
            return;
        }

        // Only the object is checked here, so its order id and payload reach the DAO even when
        // null or empty, unlike the string overload below, which skips empty values.
        daoHelper.updateDeveloperPayload(value.getOrderId(), value.getDeveloperPayload());
    }

    /**
     * 更新支付信息的developerPayload
     */
    public static void updateDeveloperPayload(ResupplyDao daoHelper, String orderId, String developerPayload) {
        if(daoHelper == null || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(developerPayload)){
            return;
        }

        // An empty payload is skipped rather than written, so this overload cannot clear a stored
        // payload.
        daoHelper.updateDeveloperPayload(orderId, developerPayload);
    }

    /**
     * 更新消耗状态
     */
    public static void updateConsumeStatus(ResupplyDao daoHelper, String orderId, int status) {
        if (daoHelper == null || TextUtils.isEmpty(orderId)) {
            return;
        }

        daoHelper.updateConsumeStatus(orderId, status);
    }

    /**
     * 通过订单号加载支付信息
     */
    public static StorePurchaseData loadPurchaseData(ResupplyDao daoHelper, String orderId) {
        if (daoHelper == null || StringUtils.isEmpty(orderId)) {
            return null;
        }

        return daoHelper.getPurchaseDataByOrderId(orderId);
    }

    /**
     * 删除支付信息
     */
    public static void deletePurchaseData(ResupplyDao daoHelper, String orderId) {
        if (daoHelper == null || StringUtils.isEmpty(orderId)) {
            return;
        }

        daoHelper.deletePurchaseDataByOrderId(orderId);
    }
}

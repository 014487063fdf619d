/*
 * Holds one payment round's order record and its store purchase data as a pair, and decides when
 * two such pairs stand for the same resupply. Two infos are equal when their sdk order ids match,
 * or, failing that, when their store purchase order ids match, so a pair found by either id counts
 * once. Either field may be null, and equals checks for null before reading them.
 */
package com.lanrato.riversdk.core.resupply.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * @Desc 补单表的实体信息，里面只关联了一轮支付中的订单信息OrderInfo和支付参数信息StorePurchaseData
 */
public class ResupplyInfo {

    /**
     * 订单信息
     */
    private OrderInfo orderInfo;

    /**
     * 支付信息
     */
    private StorePurchaseData storePurchaseData;

    public ResupplyInfo() {
    }

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }


    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    @Override
    public String toString() {
        return "ResupplyInfo{" +
                "\norderInfo=" + orderInfo +
                ",\nstorePurchaseData=" + storePurchaseData +
                "\n}";
    }

    @Override // 订单号或支付信息的订单号任一相同即视为同一补单
    public boolean equals(Object obj) {
        if (!(obj instanceof ResupplyInfo)) {
            // Anything that is not a ResupplyInfo goes to Object identity, which is false for
            // every such obj.
            return super.equals(obj);
        }
        ResupplyInfo resupplyInfo = (ResupplyInfo) obj;

        // 1.订单
        if (resupplyInfo.getOrderInfo() != null && orderInfo != null) {
            String orderId1 = orderInfo.getSdkOrderId();
            String orderId2 = resupplyInfo.getOrderInfo().getSdkOrderId();
            // An empty or null id on either side skips this match, so two infos with no sdk order
            // id fall through to the purchase-data check instead of matching each other.
            if (StringUtils.isNotEmpty(orderId1) && StringUtils.isNotEmpty(orderId2)) { // 订单相同
                if (orderId1.equals(orderId2)) {
                    return true;
                }
            }
        }

        // 2.支付信息的订单号
        if (resupplyInfo.getStorePurchaseData() != null && storePurchaseData != null) {
            // Reached when the order ids are missing or differ. Purchase data with the same order
            // id still makes the two infos equal; a null order id never matches.
            if (storePurchaseData.getOrderId() != null
                    && storePurchaseData.getOrderId().equals(resupplyInfo.getStorePurchaseData().getOrderId())) {
                return true;
            }
        }

        return false;
    }
}

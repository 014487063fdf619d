/*
 * Payment parameters for one purchase. Role, server, product, CP order and remark are fixed by the
 * eight-argument constructor, while user ID, login account and purchase type are filled in
 * afterwards through setters. Being Serializable lets it travel in a Bundle or Intent extra.
 * PurchaseStoreConfig builds it from an OrderInfo and reads it back to build one.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * 一次支付的参数(角色、区服、商品、CP订单)及当前登录用户
 */
public class PurchaseInfo implements Serializable {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    private String remark;
    private String isReward;
    /**
     * Set through setUserId, not the constructor; PurchaseStoreConfig copies it from OrderInfo's
     * uid.
     */
    private String userId;
    private String loginAccount;
    /**
     * Copied to and from OrderInfo; 0 unless setPurchaseType is called.
     */
    private int purchaseType;
    private boolean openLimited;

    /**
     * Leaves every field null, 0 or false; the role and product fields have no setters, so with
     * this constructor they stay null.
     */
    public PurchaseInfo() {
    }

    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String remark, String isReward) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.isReward = isReward;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public String getIsReward() {
        return isReward;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }

    @Override
    public String toString() {
        // Includes userId and loginAccount, so every log line that prints a PurchaseInfo, such as
        // the failure report, carries them.
        return "PurchaseInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", remark=" + remark + ", isReward=" + isReward + ", userId=" + userId
                + ", loginAccount=" + loginAccount + ", purchaseType=" + purchaseType + "}";
    }
}

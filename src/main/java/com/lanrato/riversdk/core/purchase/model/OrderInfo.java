/*
 * Mutable order record built from payment parameters plus the store's product details, carrying
 * the server's order ID and a delivery status. Orders sort newest first by their millisecond
 * timestamp string, and toString prints only the identifying fields and status for logs.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * SDK订单: 服务端下单返回的订单号及下单时的支付参数。
 * status: -1 未发货, 0 发货失败, 1 已发货, 2 重复发货(服务端已发过)
 */
public class OrderInfo implements Comparable<OrderInfo> {

    private String sdkOrderId;
    private String uid;
    private String loginAccount;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String cpOrderId;
    private String remark;
    private String cpProductId;
    private String cpTagCurrency;
    /**
     * Price in micros as a string, copied from PurchaseProductDetails.getPriceMicros; it is not
     * parsed here.
     */
    private String cpTagMoney;
    private String cpProductDesc;
    private String productId;
    /**
     * Creation time as a decimal string of milliseconds. compareTo parses it with Long.parseLong,
     * so a non-numeric value throws NumberFormatException during sorting.
     */
    private String timestamp;
    private String isReward;
    private String ext;
    /**
     * Copied from PurchaseInfo; stays at the int default 0 when never set.
     */
    private int purchaseType;
    /**
     * A new OrderInfo, including one from buildPurchaseModel, begins in this state until setStatus
     * changes it.
     */
    private int status = -1;

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getCpTagCurrency() {
        return cpTagCurrency;
    }

    public void setCpTagCurrency(String cpTagCurrency) {
        this.cpTagCurrency = cpTagCurrency;
    }

    public String getCpTagMoney() {
        return cpTagMoney;
    }

    public void setCpTagMoney(String cpTagMoney) {
        this.cpTagMoney = cpTagMoney;
    }

    public String getCpProductDesc() {
        return cpProductDesc;
    }

    public void setCpProductDesc(String cpProductDesc) {
        this.cpProductDesc = cpProductDesc;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getIsReward() {
        return isReward;
    }

    public void setIsReward(String isReward) {
        this.isReward = isReward;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 新的订单排在前面
     */
    @Override
    public int compareTo(OrderInfo other) {
        // A null or empty timestamp counts as 0, so such an order sorts after every order with a
        // real timestamp.
        long mine = timestamp == null || timestamp.isEmpty() ? 0L : Long.parseLong(timestamp);
        long theirs = other.timestamp == null || other.timestamp.isEmpty() ? 0L : Long.parseLong(other.timestamp);
        // Comparing with > instead of returning a difference avoids casting a long to int, which
        // would give wrong signs for large gaps. Example: mine 2000 and theirs 1000 gives -1, so
        // the newer order comes first. Equal timestamps give 0, and a stable sort such as
        // Collections.sort keeps those in their current order.
        return mine == theirs ? 0 : (mine > theirs ? -1 : 1);
    }

    @Override
    public String toString() {
        // Prints only the order IDs, product, server, role ID, status and timestamp; user, role
        // name and price fields are left out.
        return "OrderInfo{sdkOrderId=" + sdkOrderId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", serverId=" + serverId + ", roleId=" + roleId + ", status=" + status + ", timestamp=" + timestamp + "}";
    }
}

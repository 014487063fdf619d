/*
 * Base for platform purchase handlers: shares the purchase state held in PurchaseStoreConfig and
 * its order builder, takes its DAO from the caller, and leaves per-platform key and name lookup to
 * subclasses.
 */
package com.lanrato.riversdk.core.purchase.flow;

import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

public abstract class BasePurchaseHandler {

    protected final PurchaseDao purchaseDao;
    public BasePurchaseHandler(PurchaseDao purchaseDao) {
        this.purchaseDao = purchaseDao;
    }

    protected void bindPurchaseInfo(PurchaseInfo purchaseInfo) {
        // Writes into the static PurchaseStoreConfig, so the last bound purchase wins across all
        // handlers and businesses.
        PurchaseStoreConfig.setPurchaseInfo(purchaseInfo);
    }

    protected OrderInfo buildPurchaseModel(String sdkOrderId, PurchaseInfo info, PurchaseProductDetails skuInfo) {
        return PurchaseStoreConfig.buildPurchaseModel(sdkOrderId, info, skuInfo);
    }

    public abstract String getPlatformKey(Platform platform);
    public abstract String getPlatformName(Platform platform);
}

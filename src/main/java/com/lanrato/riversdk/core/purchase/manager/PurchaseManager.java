/*
 * Starts the Google Play purchase screen for an order, and separately copies an order's fields
 * into PurchaseDao so they persist beyond the in-memory PurchaseInfo. The two methods share no
 * state, and callers choose which one to call.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

public class PurchaseManager {

    public final static String TAG = "PurchaseManager";

    /**
     * The screen receives the API key, the view class path and the whole PurchaseInfo as intent
     * extras. PurchasePresenter reads a PurchaseInfo under the same "PURCHASEINFO" key, so the two
     * keys must stay in step.
     */
    public static void openGooglePlayPurchase(Activity context, String googleApiKey, String iViewClassFullPath, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());

        // When the activity fails CommonUtils.isValidActivity, no screen opens and the caller is
        // not told.
        if (CommonUtils.isValidActivity(context)) {
            Intent intent = new Intent(context, GooglePlayV3Activity.class);
            intent.putExtra("GOOGLE_API_KEY", googleApiKey);
            intent.putExtra("IVIEW_CLASS_PATH", iViewClassFullPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            context.startActivity(intent);
        }
    }

    public static void savePurchaseInfo(Activity context, PurchaseInfo purchaseInfo) {
        // A new instance per call is enough because the values live in the shared store, not in
        // the object.
        PurchaseDao dao = new PurchaseDao();

        // Each field overwrites the one saved for the previous order, so the store reflects only
        // the last order saved.
        dao.setProductId(context, purchaseInfo.getProductId());
        dao.setServerId(context, purchaseInfo.getServerId());
        dao.setRoleId(context, purchaseInfo.getRoleId());
        dao.setRoleName(context, purchaseInfo.getRoleName());
        dao.setRoleLevel(context, purchaseInfo.getRoleLevel());
        dao.setCpOrderId(context, purchaseInfo.getCpOrderId());
        dao.setRemark(context, purchaseInfo.getRemark());
    }

}

/*
 * Drives one purchase for the payment screen: purchase reads the PurchaseInfo and Platform from
 * the params and hands them to the business object along with a callback. On success it records
 * the first-purchase event, reports code 1 with the productId to the registered PURCHASE callback
 * and finishes the activity. Failure and cancel both funnel into onError, which passes the details
 * to PurchaseFailureReporter and also finishes the activity. The host activity must forward
 * onActivityResult and onDestroy so the business object can complete and release the flow.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.flow.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.report.PurchaseFailureReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页面的presenter: 通过业务类执行支付, 把结果回调给游戏(PURCHASE 回调)后关闭页面
 */
public class PurchasePresenter {

    private final BasePurchaseBusiness business;

    public PurchasePresenter(BasePurchaseBusiness business) {
        this.business = business;
    }

    /**
     * The params must carry the PurchaseInfo under "PURCHASEINFO" and the Platform under
     * "PURCHASE_PLATFORM", both as Serializable values.
     */
    public void purchase(final Activity activity, Bundle params) {
        final PurchaseInfo purchaseInfo = (PurchaseInfo) params.getSerializable("PURCHASEINFO");
        Platform platform = (Platform) params.getSerializable("PURCHASE_PLATFORM");
        business.purchaseWithDetails(activity, platform, purchaseInfo, new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                // Runs before the game callback, so the first-purchase flag is already cleared by
                // the time the game hears of the success.
                reportFirstPurchase(activity, purchaseInfo);
                SDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
                // With no PURCHASE callback registered, the result is dropped, but the activity
                // still finishes.
                if (callback != null) {
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("productId", data.getString("productId"));
                    callback.onResult(1, result);
                }
                activity.finish();
            }

            @Override
            public void onFailure(int code, String message) {
                // Failures carry no extra parameters, so the reporter receives null for them.
                onError(code, message, null);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as code -1 with the localized "k1_sdk_cancel_text" string,
                // taking the same path as a failure.
                onError(-1, activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text")), null);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> exParams) {
                PurchaseFailureReporter.report(purchaseInfo, code, msg, exParams,
                        SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
                // Every failure path ends here, so the screen closes whether or not a callback is
                // registered.
                activity.finish();
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        business.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onDestroy(Activity activity) {
        business.destroy(activity);
    }

    /**
     * Fires the first-purchase event at most once per installation, because the flag lives in
     * preferences.
     */
    public void reportFirstPurchase(Activity context, PurchaseInfo purchaseInfo) {
        PurchaseDao dao = new PurchaseDao();
        boolean isFirstPurchase = dao.getFirstPurchase(context);
        // Trace: on the first successful purchase the stored flag is absent, so getFirstPurchase
        // returns true, the flag is set to false and the event is tracked. On every later purchase
        // the flag reads false and nothing is sent.
        if (isFirstPurchase) {
            // 本地标识为true后，然后置为false，确保每次安装的应用只发送一次
            dao.setFirstPurchase(context, false);
            RiverDataMonitor.getInstance().trackFirstPurchase(purchaseInfo);
        }
    }
}

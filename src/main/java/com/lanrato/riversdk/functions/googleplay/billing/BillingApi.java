/*
 * Singleton entry for Google Play product queries. requestGoogleSkuDetail stores the API key in
 * PlatformInfo, asks PurchaseInstrumentation for in-app product details, and maps its four
 * outcomes onto FunctionCallback's success and failure.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseChain;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.PurchaseInstrumentation;
import com.lanrato.riversdk.functions.callback.FunctionCallback;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Google Play 计费的对外接口
 */
public class BillingApi {

    /**
     * Created eagerly when the class loads; getInstance returns this same object on every call.
     */
    private static final BillingApi instance = new BillingApi();

    public static BillingApi getInstance() {
        return instance;
    }

    /**
     * 查询应用内商品详情, 结果为 {商品ID: 详情JSON}
     */
    public void requestGoogleSkuDetail(Activity activity, String googleApiKey, List<String> skuList,
                                       final FunctionCallback<JSONObject> callback) {
        // The key is stored before the query starts.
        PlatformInfo.setGoogleApiKey(googleApiKey);
        // The platform is always GOOGLEPLAY and the type is always in-app SKU; subscriptions are
        // not queried here.
        PurchaseInstrumentation.getInstance().queryProductIdDetails(activity.getApplicationContext(), PlatformInfo.Platform.GOOGLEPLAY,
                PurchaseChain.SKU_TYPE_INAPP, skuList, new PurchaseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        callback.onFailure(code, message);
                    }

                    @Override
                    public void onCancel() {
                        // FunctionCallback has no cancel, so a cancel becomes failure code -1 with
                        // the message cancel.
                        callback.onFailure(-1, "cancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> exParams) {
                        // The extra params from onError are dropped; only the code and message
                        // reach the caller.
                        callback.onFailure(code, msg);
                    }
                });
    }
}

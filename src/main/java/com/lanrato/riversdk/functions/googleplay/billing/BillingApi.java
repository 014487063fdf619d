package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;

import com.lanrato.riversdk.functions.callback.FunctionCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * Google Play 计费接口。
 * (Smallest form so RiverSDKBaseApiImpl compiles; the purchase helper's BillingApi replaces this file.)
 */
public class BillingApi {

    private static final BillingApi instance = new BillingApi();

    public static BillingApi getInstance() {
        return instance;
    }

    public void requestGoogleSkuDetail(Activity activity, String googleApiKey, List<String> skuList,
                                       FunctionCallback<JSONObject> callback) {
        callback.onFailure(-1, "billing is not available");
    }
}

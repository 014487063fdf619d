/*
 * Builds and sends the signed POST requests of the purchase flow: a third-party payment status
 * check, order creation at the submit URL, and delivery of a store receipt to the callback URL.
 * Each request reads the game id, game code and secret key from the SDK config map, takes a fresh
 * timestamp, and signs a plain concatenation of the secret key and request fields with SignUtils.
 * Replies are read the same way in all three. Result 1 goes to onSuccess with code 1, any other
 * result goes to onFailure with code 0 and msg, a network error goes to onError with code 10001,
 * and a null body calls nothing.
 */
package com.lanrato.riversdk.jp37.purchase.impl;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.flow.BasePurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

public class JPPurchaseReqUtils extends BasePurchaseHandler {
    private static final String TAG = "JPPurchaseReqUtils";


    public JPPurchaseReqUtils(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    public void requestPaymentStatus(final Activity context, PurchaseInfo purchaseInfo, final ResultCallback<JSONObject> callback) {
        bindPurchaseInfo(purchaseInfo);
        String requestUrl = "https://billing.example/isMobileOpen2";

        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameid = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String channelId = SDKInformation.getInstance().getChannelId();
        String loginAccount = purchaseInfo.getLoginAccount();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameid);
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("productId", purchaseInfo.getProductId());

        bundle.putString("loginAccount", loginAccount);
        String userId = UserInformation.getInstance().getUserId();
        // The fields are signed in this order, with no separator: secret key, game id, server id,
        // role level, channel id, user id, product id and timestamp. Channel id and user id are
        // signed but not sent in the body, and the user id comes from UserInformation rather than
        // from PurchaseInfo. Reordering or changing any part changes the sign.
        String sing = secretKey + gameid + purchaseInfo.getServerId() + purchaseInfo.getRoleLevel() + channelId
                + userId + purchaseInfo.getProductId() + timeStamp;
        String sign = SignUtils.sign(sing);
        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);

        NetCallback<JSONObject> jsonCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + StringUtils.toJsonString(jsonObject));
                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (result == 1) {
                        // data can be null when the reply has no data object, because org.json's
                        // optJSONObject returns null in that case.
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0,msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + msg);
                callback.onError(10001,msg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(context, requestUrl, requestEntity, false, jsonCallback);
    }

    public void requestOrderId(final Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                               final ResultCallback<String> callback) {
        LogHelper.d(TAG, "getOrderId productDetails:" + productDetails);
        bindPurchaseInfo(purchaseInfo);

        // The price is in micros, for example "120000000" for a price of 120. The currency code and
        // the price are sent as localCurrency and localMoney.
        String currencyCode = productDetails.getCurrencyCode();
        String priceMicros = productDetails.getPriceMicros();

        String timeStamp = ActivityUtils.getTimeStamp();
        String userId = purchaseInfo.getUserId();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String accountId = purchaseInfo.getLoginAccount();
        String gameid = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");

        // The fields are signed in this order: secret key, game id, server id, login account,
        // product id, cp order id, price micros, currency code and timestamp. For a price of 120
        // in JPY the tail reads "120000000JPY" followed by the timestamp.
        String sign = SignUtils.sign(secretKey + gameid + purchaseInfo.getServerId() + accountId +
                purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + priceMicros + currencyCode + timeStamp);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameid);
        bundle.putString("roleName", purchaseInfo.getRoleName());
        // This user id comes from PurchaseInfo, unlike the status request, which signs the id held
        // by UserInformation.
        bundle.putString("userId", userId);
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("gameCode", gameCode);
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("loginAccount", accountId);
        bundle.putString("localMoney", priceMicros);
        bundle.putString("localCurrency", currencyCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());

        bundle.putString("sign", sign);

        RequestEntity requestEntity = new RequestEntity(bundle);

        // getPlatformName ignores its argument and returns the fixed submit URL.
        String submitUrl = getPlatformName(PlatformInfo.Platform.GOOGLEPLAY);
        DoRequestUtil.getInstance().doPostRequest(activity, submitUrl, requestEntity, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                if (jsonObject != null) {

                    int result = jsonObject.optInt("result");

                    String msg = jsonObject.optString("msg");

                    if (result == 1) {

                        JSONObject json = jsonObject.optJSONObject("data");
                        // Only the orderId string inside data is passed on. With org.json, a
                        // missing orderId gives an empty string.
                        callback.onSuccess(1, json.optString("orderId"));

                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                callback.onError(10001, msg);
            }
        });
    }

    public void requestServerDeliver(final Activity activity, final StorePurchaseData purchaseData, final ResultCallback<StorePurchaseData> callback) {
        LogHelper.d(TAG, "requestServerDeliver purchase:" + purchaseData);
        // The callback URL travels in the "url" entry, and it is removed here so that it becomes
        // the post address and is not sent as a body field. retry is added after signing, so it is
        // not covered by sign.
        RequestEntity request = buildDeliverRequest(purchaseData);
        request.put("retry", "0");
        String url = request.remove("url");
        DoRequestUtil.getInstance().doPostRequest(activity, url, request, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {

                if (jsonObject != null) {
                    int result = jsonObject.optInt("result");

                    String msg = jsonObject.optString("msg");

                    if (result == 1) {
                        // Success hands back the caller's own StorePurchaseData, not anything read
                        // from the reply.
                        callback.onSuccess(1, purchaseData);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                if(callback!=null){
                    callback.onError(10001, msg);
                }
            }
        });
    }

    /**
     * Builds the signed delivery body plus a "url" entry holding the callback URL, which
     * requestServerDeliver and buildDeliverParams remove before use. The developer payload serves
     * as the order id, both in the signature and in the orderId field. Each call takes a new
     * timestamp, so two builds for the same purchase differ in timeStamp and sign.
     */
    public RequestEntity buildDeliverRequest(StorePurchaseData purchaseData) {
        String requestUrl = getPlatformKey(PlatformInfo.Platform.GOOGLEPLAY);
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameid = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        //sign=服务器密匙（SECRETKEY）+originalPurchaseData+signature+orderId+timeStamp
        String sing = secretKey + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + timeStamp;
        String sign = SignUtils.sign(sing);

        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameid);
        bundle.putString("productId", purchaseData.getProductId());
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("purchaseData", purchaseData.getOriginPurchaseData());
        bundle.putString("dataSignature", purchaseData.getSignature());
        bundle.putString("orderId", purchaseData.getDeveloperPayload());
        bundle.putString("gameCode", gameCode);
        bundle.putString("url", requestUrl);

        RequestEntity requestEntity = new RequestEntity(bundle);
        return requestEntity;
    }

    @Override
    public String getPlatformKey(PlatformInfo.Platform platform) {
        // The platform argument is ignored, so every platform gets the same callback URL.
        return "https://billing.example/google_play/callback";
    }

    @Override
    public String getPlatformName(PlatformInfo.Platform platform) {
        // This is also independent of the platform and is used as the order submit address.
        return "https://billing.example/google_play/submit";
    }
}

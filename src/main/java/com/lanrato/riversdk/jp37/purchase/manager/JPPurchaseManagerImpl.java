/*
 * Routes an in-app purchase either straight to Google Play billing or to a dialog offering Google
 * Play or a recharge web page, and talks to the payment server before and after a Google Play
 * charge. purchase picks the route from the publish-platform meta-data and a third-party-payment
 * flag stored through JPPurchaseDao, then asks the server again so the stored flag is refreshed
 * for later calls. getSDKOrderId posts the product's local price and role data to get an SDK order
 * id before paying. purchaseFinished posts the Google purchase JSON and signature afterwards; both
 * sign their fields with MD5 over the SECRETKEY config value and report through a ResultCallback.
 */
package com.lanrato.riversdk.jp37.purchase.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.callback.OnPurchaseAction;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.WebViewUtil;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.jp37.purchase.dao.JPPurchaseDao;
import com.lanrato.riversdk.jp37.purchase.view.JPThridPaymentDialog;
import com.lanrato.riversdk.jp37.utils.BusinessCallUtil;
import com.lanrato.riversdk.jp37.utils.JPWebViewUtil;

import org.json.JSONObject;

/**
 * 直接对接google pay,以下两个方法直接请求自有服务端
 * getSDKOrderId
 * purchaseFinished
 */
public class JPPurchaseManagerImpl extends PurchaseManager {

    public static final String TAG = "JPPurchaseManagerImpl";

    public static void purchase(final Activity activity, final PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.i(TAG, "purchase info = " + purchaseInfo.toString());
        savePurchaseInfo(activity, purchaseInfo);
        PurchaseDao purchaseDao = JPPurchaseDao.getInstance();
        String publishPlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");
        // Reads the flag written by an earlier getThirdPaymentStatus callback; the route below
        // uses this stored value, not the answer to the request sent in this call.
        boolean currentStatus = purchaseDao.getThridPaymentStatus(activity);

        // The dialog is shown whenever the build is not published as googlePlay or the stored flag
        // is true; for example publishPlatform "googlePlay" with the flag false goes straight to
        // Google Play billing. A null publishPlatform also takes the dialog branch, because the
        // constant is the receiver of equals.
        if (!"googlePlay".equals(publishPlatform) || currentStatus == true) {
            LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + publishPlatform);
            showChooseRechargeModeDialog(activity, purchaseInfo);
            // The status request is sent on both branches so the flag is refreshed for the next
            // purchase; a progress indicator is requested only on the branch that shows no dialog.
            getThirdPaymentStatus(activity, false,purchaseInfo);
        } else {
            getThirdPaymentStatus(activity, true,purchaseInfo);
            openPurchaseActivity(activity, purchaseInfo);
        }
    }

    private static void showChooseRechargeModeDialog(final Activity activity, final PurchaseInfo purchaseInfo) {
        LogHelper.i(TAG, "showChooseRechargeModeDialog");
        // The Google Play choice reuses the same billing path as the direct branch. The other
        // choice opens the recharge web view with no extra data and does not use purchaseInfo.
        JPThridPaymentDialog thridRechargeDialog = new JPThridPaymentDialog(activity, new OnPurchaseAction() {
            @Override
            public void onGooglePlayPayment() {
                openPurchaseActivity(activity, purchaseInfo);
            }

            @Override
            public void onThridPayment() {
                JPWebViewUtil.openWebView(activity,WebViewUtil.WebType.RECHARGE,null);
            }
        });
        thridRechargeDialog.show();
    }

    /**
     * Sends the server, product and role fields and stores the outcome as the third-party-payment
     * flag: any success stores true, any error stores false, and the response body is ignored.
     */
    public static void getThirdPaymentStatus(final Activity activity, boolean isShowProgress, final PurchaseInfo purchaseInfo) {
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(), purchaseInfo.getProductId(), purchaseInfo.getRoleId(), purchaseInfo.getRoleName(), purchaseInfo.getRoleLevel(), isShowProgress, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject resultJSON) {
                JPPurchaseDao.getInstance().setThridPaymentStatus(activity, true);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                JPPurchaseDao.getInstance().setThridPaymentStatus(activity, false);
            }
        });
    }

    private static void openPurchaseActivity(Activity activity, PurchaseInfo purchaseInfo){
        // The GOOGLE_API_KEY config value is passed as the public key. The view class is named by
        // its fully qualified string, so moving or renaming JPPurchaseView requires changing this
        // string too.
        String publicKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        String iviewClassPath = "com.lanrato.riversdk.jp37.purchase.view.JPPurchaseView";
        openGooglePlayPurchase(activity, publicKey, iviewClassPath, purchaseInfo);
    }

    /**
     * 向服务端提交谷歌商品信息并获取SDK订单号，成功时通过callback返回订单号，客户端收到订单号后向google pay发起支付
     *
     * @param activity
     * @param purchaseInfo  支付信息
     * @param skuDetails    商品详情，取其本地币种和价格
     * @param callback      回调接口，成功时返回订单号，失败时返回错误信息
     */
    public static void getSDKOrderId(Activity activity, final PurchaseInfo purchaseInfo, SkuDetails skuDetails, final ResultCallback<String> callback) {
        LogHelper.d(TAG, "getOrderId skuDetails:" + skuDetails);
        final String currencyCode = skuDetails.getCurrencyCode();
        final String priceAmountMicros = skuDetails.getPriceMicros();
        // The same timestamp string is both signed and sent, so it is taken once and reused for
        // both.
        final String timeStamp = CommonUtils.getSystemTimeMillis();
        final String userId = UserInformation.getInstance().getUserId();
        final String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        final String loginAccount = UserInformation.getInstance().getLoginAccount();

        String productId_old = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String channelID_old = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        // Fields are concatenated in this fixed order with no separators before hashing;
        // reordering them, adding a field or changing a value's format changes the sign. The price
        // is Google's micros string, e.g. a price of 120 in local currency is "120000000".
        final String signSource = secretKey + productId_old + purchaseInfo.getServerId() + loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + priceAmountMicros + currencyCode + timeStamp;
        final String sign = MD5Util.getMd5(signSource);
        //用requestEntity封装数据
        Bundle paramsBundle = new Bundle();
        // gameId carries the PRODUCTID config value that follows the secret key in the sign;
        // gameCode carries GAMECODE, which is sent but not signed.
        paramsBundle.putString("gameId", productId_old);
        paramsBundle.putString("roleName", purchaseInfo.getRoleName());
        paramsBundle.putString("userId", userId);
        paramsBundle.putString("remark", purchaseInfo.getRemark());
        paramsBundle.putString("gameCode", channelID_old);
        paramsBundle.putString("roleId", purchaseInfo.getRoleId());

        paramsBundle.putString("loginAccount", loginAccount);
        // localMoney is the raw micros string from SkuDetails, not a converted amount.
        paramsBundle.putString("localMoney", priceAmountMicros);
        paramsBundle.putString("localCurrency", currencyCode);
        paramsBundle.putString("timeStamp", timeStamp);
        paramsBundle.putString("productId", purchaseInfo.getProductId());

        paramsBundle.putString("serverId", purchaseInfo.getServerId());
        paramsBundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        paramsBundle.putString("cpOrderId", purchaseInfo.getCpOrderId());

        paramsBundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(paramsBundle);
        String domain = "https://pay.example";
        String url = domain  + "/google_play/submit";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // A null response calls neither callback method, so the caller gets no answer in
                // that case.
                if (null != paramObject) {
                    int result = paramObject.optInt("result");
                    String desc = paramObject.optString("msg");
                    //嵌套的数据在data中
                    if (result == 1) {
                        JSONObject dataJSON = paramObject.optJSONObject("data");
                        String sdkOrderId = dataJSON.optString("orderId");
                        callback.onSuccess(1, sdkOrderId);
                    } else {
                        callback.onError(0, desc);
                    }
                }
            }

            @Override
            public void callbackError(String paramString) {
                // Transport failures reach the caller with code 0 and the request helper's
                // message.
                callback.onError(0, paramString);
            }
        });
    }

    /**
     * 成功时通过callback返回商品Id，失败时返回错误信息
     *
     * @param activity
     * @param purchase SDK会回传谷歌支付信息到服务端，该对象即是 谷歌支付信息回调对象
     * @param callback
     */
    public static void purchaseFinished(Activity activity, final Purchase purchase, final ResultCallback<String> callback) {
        LogHelper.d(TAG, "purchaseFinished purchase:" + purchase);
        final String timeStamp = CommonUtils.getSystemTimeMillis();
        final String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The original purchase JSON and Google's signature are sent unchanged as purchaseData and
        // dataSignature, and both also feed the sign.
        final String payData = purchase.getOriginalJson();
        final String dataSignature = purchase.getSignature();
        // The developer payload is read as the SDK order id, so the purchase is expected to carry
        // the id obtained from getSDKOrderId as its payload.
        final String sdkOrderId = purchase.getDeveloperPayload();
        UserInformation.getInstance().getLoginAccount();
        String productId_old = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String channelID_old = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        // Sign order is secret key, purchase JSON, Google signature, order id, then timestamp,
        // with no separators; unlike getSDKOrderId, no user, role or price fields take part.
        final String signSource = secretKey + payData + dataSignature + sdkOrderId + timeStamp;
        final String sign = MD5Util.getMd5(signSource);
        //用requestEntity封装数据
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("gameId", productId_old);
        paramsBundle.putString("productId", purchase.getSku());
        paramsBundle.putString("timeStamp", timeStamp);
        paramsBundle.putString("sign", sign);
        paramsBundle.putString("purchaseData", payData);
        paramsBundle.putString("dataSignature", dataSignature);
        paramsBundle.putString("orderId", sdkOrderId);
        paramsBundle.putString("gameCode", channelID_old);

        RequestEntity requestEntity = new RequestEntity(paramsBundle);
        String domain = "https://pay.example";
        String url = domain + "/google_play/callback";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, false, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                if (null != paramObject) {
                    int result = paramObject.optInt("result");
                    String desc = paramObject.optString("msg");
                    if (result == 1) {
                        // Success returns the purchased SKU rather than the order id, with code 1;
                        // other results return msg with code 0.
                        callback.onSuccess(1, purchase.getSku());
                    } else {
                        callback.onError(0, desc);
                    }
                }
            }

            @Override
            public void callbackError(String paramString) {
                // Transport errors reach the caller with code 0 and the helper's message, and only
                // when a callback was supplied.
                if (callback != null) {
                    callback.onError(0, paramString);
                }
            }
        });
    }

}

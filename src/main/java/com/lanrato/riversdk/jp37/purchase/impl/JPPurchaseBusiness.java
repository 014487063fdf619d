/*
 * Runs the in-app purchase flow for this publishing setup on top of BasePurchaseBusiness. purchase
 * saves the request, reads the stored third-party payment flag and asks the billing server for a
 * fresh flag through JPPurchaseReqUtils. It then either opens the store purchase directly or shows
 * a dialog where the player picks the store or a web recharge page. Order creation and delivery go
 * through the same helper, and the flag is kept in purchaseDao, which this class and the helper
 * share.
 */
package com.lanrato.riversdk.jp37.purchase.impl;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.flow.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.flow.PurchaseEventTracker;
import com.lanrato.riversdk.core.purchase.listener.PaymentSelectListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.jp37.purchase.view.JPPurchaseView;
import com.lanrato.riversdk.jp37.purchase.view.JPThridPaymentDialog;
import com.lanrato.riversdk.jp37.web.JPWebViewLauncher;

import java.util.Map;

import org.json.JSONObject;

public class JPPurchaseBusiness extends BasePurchaseBusiness {

    private static final String TAG = "JPPurchaseBusinessImpl";

    /**
     * Field initializers run after the base constructor, so the inherited purchaseDao is already
     * set here and the helper works on the same DAO as this class.
     */
    private final JPPurchaseReqUtils requestUtils = new JPPurchaseReqUtils(purchaseDao);

    @Override
    public void purchase(Activity activity, final PurchaseInfo purchaseInfo,final SDKCallback callback) {
        savePurchaseBundle(activity, purchaseInfo);
        String publishPlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");
        // This is read before launchPurchase sends this call's status request, so the branch below
        // uses the flag stored earlier. The new answer only updates the flag for later purchases.
        boolean isDoing = purchaseDao.getThridPaymentStatus(activity);
        launchPurchase(activity, purchaseInfo);
        // The store opens directly only when the publish platform metadata equals googlePlay and
        // the stored flag is false. Any other platform value, or a true flag, shows the payment
        // choice dialog.
        if ("googlePlay".equals(publishPlatform) && !isDoing) {
            startPurchase(activity, purchaseInfo);
        } else {
            LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + publishPlatform);
            purchaseWithCallback(activity, purchaseInfo, callback);
        }
    }

    @Override
    public void launchPurchase(Activity activity, final PurchaseInfo purchaseInfo) {
        // The flag becomes true only when the server answers with result 1. A non-1 result or a
        // network error clears it, and only the network error is also tracked as a purchase
        // failure.
        requestUtils.requestPaymentStatus(activity, purchaseInfo, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject content) {
                purchaseDao.setThridPaymentStatus(activity, true);
            }

            @Override
            public void onFailure(int code, String msg) {
                purchaseDao.setThridPaymentStatus(activity, false);
            }

            @Override
            public void onError(int code, String msg) {
                purchaseDao.setThridPaymentStatus(activity, false);
                PurchaseEventTracker.trackPurchaseFailure(purchaseInfo, code, msg);
            }

        });
    }

    @Override
    public void purchaseWithCallback(Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        JPThridPaymentDialog dialog = new JPThridPaymentDialog(
                activity, new PaymentSelectListener() {
            @Override
            public void onGooglePlayPayment() {
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
                startPurchase(activity, purchaseInfo);
            }

            @Override
            public void onThridPayment() {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close"));
                // The caller's callback gets failure code 20070 with the close text before the
                // recharge page opens. The page launch receives no purchase data.
                showFailureView(purchaseInfo, 20070,
                        msg, callback);
                RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");
                JPWebViewLauncher.openWebPage(activity, WebViewUtil.WebType.RECHARGE, null);
            }

            @Override
            public void onCancel() {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text"));
                // Closing the dialog ends the purchase with code -1 and the cancel text.
                sendPurchaseFailure(purchaseInfo, -1, msg,callback);
            }
        });
        dialog.show();
    }

    /**
     * 请求后台订单号
     */
    @Override
    public void createOrder(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                             PurchaseCallback<OrderInfo> callback) {
        // The helper posts to the submit URL and passes the server's orderId, or its failure, to a
        // ProductDetailsCallback built from the purchase, the product details and the caller's
        // callback.
        requestUtils.requestOrderId(activity, purchaseInfo, productDetails, new ProductDetailsCallback(purchaseInfo, productDetails, callback));
    }

    @Override
    public void deliverPurchase(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, PurchaseCallback<PurchaseResult> callback) {
        // On result 1, PurchaseResultCallback receives the same StorePurchaseData that was sent.
        requestUtils.requestServerDeliver(activity, purchaseData, new PurchaseResultCallback(callback));
    }

    @Override
    public Map<String, String> buildParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData) {
        // Unlike buildDeliverParams below, this map still holds the "url" entry.
        return requestUtils.buildDeliverRequest(storePurchaseData);
    }

    @Override
    public String getCallbackUrl(PlatformInfo.Platform loginRequest) {
        // The platform argument has no effect, because the helper returns one fixed callback URL.
        return requestUtils.getPlatformKey(loginRequest);
    }

    @Override
    public Map<String, String> buildDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        Map<String, String> params = requestUtils.buildDeliverRequest(storePurchaseData);
        // Each call builds a new timestamp and signature, so this map's sign differs from one
        // built earlier for the same purchase.
        params.remove("url");
        return params;
    }

    @Override
    public void contactCS(Activity activity) {
        JPWebViewLauncher.openWebPage(activity,WebViewUtil.WebType.ACCOUNT,null);
    }

    @Override
    public String getBusinessName() {
        // Returns the name of the view class that creates this business in its own constructor.
        return JPPurchaseView.class.getName();
    }
}

/*
 * Runs a Google Play in-app purchase as a chain of asynchronous callbacks. BillingApi is
 * initialized and the product's inventory is queried. Then either leftover unconsumed purchases
 * are consumed and delivered, or an SDK order id is fetched, the Play purchase flow is launched,
 * and the new purchase is consumed and delivered. Delivery success reaches the caller as a map
 * with ISLAST and productId, and a failure at any step goes to the callback's onFailure. The
 * hosting activity must forward onActivityResult here, and onDestroy releases BillingApi.
 */
package com.lanrato.riversdk.jp37.purchase.presenter;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.functions.callback.FunctionCallback;
import com.lanrato.riversdk.functions.googleplay.billing.BillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.jp37.purchase.manager.JPPurchaseManagerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日本地区的支付实现
 */
public class JPPurchasePresenterImpl extends PurchasePresenter {

    /**
     * Log tag used by this class's info and warning messages.
     */
    public static final String TAG = "JPPurchasePresenterImpl";
    /**
     * @param activity
     * @param googleApiKey Google Api Key
     * @param purchaseInfo
     * @param purchseCallback
     */
    @Override
    public void startPurchase(final Activity activity, String googleApiKey, final PurchaseInfo purchaseInfo, final PurchasePresenter.PurchaseCallback purchseCallback) {

        // The presenter keeps no fields for a purchase, so the activity, product and callback
        // travel through the closures of each chained callback.
        init(activity,googleApiKey,purchaseInfo,purchseCallback);
    }

    /**
     * 初始化billing组件
     * @param activity
     * @param googleApiKey  Google Api Key
     * @param purchaseInfo
     * @param purchaseCallback
     */
    public void init(final Activity activity, String googleApiKey, final PurchaseInfo purchaseInfo, final PurchasePresenter.PurchaseCallback purchaseCallback){
        // The Integer passed on success is ignored; only a successful setup moves on to the
        // inventory query, and a setup failure passes its code and message through unchanged.
        BillingApi.getInstance().init(activity, googleApiKey, new FunctionCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                queryInventory(activity, purchaseInfo, purchaseCallback);
            }

            @Override
            public void onFailure(int code, String message) {
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(code, message);
                }
            }
        });

    }

    /**
     * 查询所有购买的未消耗商品
     * @param activity
     * @param purchaseInfo
     * @param purchaseCallback
     */
    public void queryInventory(final Activity activity, final PurchaseInfo purchaseInfo, final PurchasePresenter.PurchaseCallback purchaseCallback){
        // The query is scoped to this purchase's product id, and the returned map is read by fixed
        // keys in handleQuerySuccess.
        BillingApi.getInstance().queryInventory(activity, purchaseInfo.getProductId(), new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> resultData) {
                handleQuerySuccess(activity, purchaseInfo, resultData, purchaseCallback);
            }

            @Override
            public void onFailure(int code, String message) {
                if (purchaseCallback != null) {
                    // The code-prefixed msg goes only to the log; the callback gets the plain
                    // message.
                    String msg = "[ code = " + code + " ] " + message;
                    LogHelper.w(TAG,"queryInventory onError msg = " + msg);
                    purchaseCallback.onFailure(code, message);
                }
            }
        });

    }

    /**
     * 查询成功的回调数据处理
     * @param activity
     * @param purchaseInfo
     * @param resultData
     * @param purchaseCallback
     */
    private void handleQuerySuccess(final Activity activity, final PurchaseInfo purchaseInfo, Map<String, Object> resultData, final PurchaseCallback purchaseCallback){
        // hasConsume picks the branch; purchase_list holds purchases awaiting consumption and
        // skuDetail holds the product details for a new order.
        boolean hasConsume = (Boolean) resultData.get("hasConsume");
        if (hasConsume) {
            List<Purchase> waitConsumeIds = (List<Purchase>) resultData.get("purchase_list");
            // When unconsumed purchases exist, they are consumed and delivered, and no new
            // purchase of the requested product is started in this call.
            comsumeMultiAsyn(activity, waitConsumeIds, purchaseCallback);
        } else {
            SkuDetails skuDetails = (SkuDetails) resultData.get("skuDetail");
            // Otherwise an order is created through JPPurchaseManagerImpl before Play billing is
            // involved.
            getSDKOrderId(activity, purchaseInfo, skuDetails, purchaseCallback);
        }
    }

    /**
     * 获取支付流程需要的sdk订单号
     * @param activity
     * @param purchaseInfo
     * @param skuDetails
     * @param purchaseCallback
     */
    private void getSDKOrderId(final Activity activity, final PurchaseInfo purchaseInfo, SkuDetails skuDetails, final PurchasePresenter.PurchaseCallback purchaseCallback){
        //获取订单号
        JPPurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, skuDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String sdkOrderId) {

                // The Play purchase flow is launched only for a non-empty order id, which is
                // handed to launchPurchaseFlow together with the product id.
                if (StringVerifyUtil.isNotEmpty(sdkOrderId)) {
                    launchGPPurchase(activity, purchaseInfo.getProductId(), sdkOrderId, purchaseCallback);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (purchaseCallback != null){
                    purchaseCallback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * 启动购买流程
     * @param activity
     * @param productId
     * @param sdkOrderId
     * @param purchaseCallback
     */
    private void launchGPPurchase(final Activity activity, String productId, String sdkOrderId, final PurchaseCallback purchaseCallback){
        // A successful purchase is consumed right away, so the same product can be bought again,
        // and it is delivered only after consumption succeeds.
        BillingApi.getInstance().launchPurchaseFlow(activity, productId, sdkOrderId, new FunctionCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                //调用消耗流程
                comsumeAsyn(activity,purchase, purchaseCallback);
            }

            @Override
            public void onFailure(int code, String message) {
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(code, message);
                }
            }
        });

    }

    /**
     * 消耗单个购买的商品，成功后发货
     * @param activity
     * @param purchase
     * @param purchaseCallback
     */
    private void comsumeAsyn(final Activity activity, Purchase purchase, final PurchaseCallback purchaseCallback){
        BillingApi.getInstance().consumeAsync(activity, purchase, new FunctionCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchaseData) {
                // A purchase from the launch flow is the only one in its batch, so it is delivered
                // with ISLAST true.
                sendGoods(activity, true, purchaseData, purchaseCallback);
            }

            @Override
            public void onFailure(int code, String message) {
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * 消耗指定id的商品
     * @param activity
     * @param comsumeIds
     * @param purchaseCallback
     */
    private void comsumeMultiAsyn(final Activity activity, final List<Purchase> comsumeIds, final PurchaseCallback purchaseCallback){
        BillingApi.getInstance().consumeAsync(activity, comsumeIds, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> resultData) {
                //消耗失败的map
                HashMap<Purchase, IabResult> failMap = (HashMap<Purchase, IabResult>) resultData.get("consume_fail_map");
                //消耗成功的list
                List<Purchase> purchasesSuccess =(List<Purchase>)resultData.get("consume_succ_list");
                // Delivery starts only when consume_fail_map is empty, and it then covers every
                // purchase in comsumeIds, the list that was passed in.
                if (failMap.size() == 0) {
                    handleMulitPurchasesSendGoods(activity, comsumeIds, purchaseCallback);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (purchaseCallback != null) {
                    purchaseCallback.onFailure(code, message);
                }
            }
        });
    }

    /**
     * 处理多个购买数据的发货，最后一个购买数据标记为ISLAST
     * @param activity
     * @param purchaseList
     * @param purchaseCallback
     */
    private void handleMulitPurchasesSendGoods(Activity activity, List<Purchase> purchaseList, PurchasePresenter.PurchaseCallback purchaseCallback){
        LogHelper.i(TAG, "handleMulitPurchasesSendGoods purchaseList size = " + (purchaseList==null?"null": purchaseList.size()));
        // For a null or empty list nothing is delivered and the callback is not called.
        if (purchaseList == null||purchaseList.size()==0){
            LogHelper.i(TAG, "handleMulitPurchasesSendGoods purchaseList is empty!");
            return;
        }

        //最后一个标记为isLast
        for (int i=0;i<purchaseList.size();i++){
            // Only the final index gets isLast true. For example, with three purchases, indexes 0
            // and 1 send false and index 2 sends true.
            if (i == purchaseList.size()-1){
                sendGoods(activity,true,purchaseList.get(i), purchaseCallback);
            }else {
                sendGoods(activity,false,purchaseList.get(i),purchaseCallback);
            }
        }
    }

    /**
     * 对购买流程中的商品进行发货
     * @param activity
     * @param isLast
     * @param purchase
     * @param purchaseCallback
     */
    private void sendGoods(final Activity activity, final boolean isLast, Purchase purchase, final PurchasePresenter.PurchaseCallback purchaseCallback){
        // Delivery is delegated to JPPurchaseManagerImpl.purchaseFinished. On success,
        // reportFirstPurchase runs before the caller is notified, and ISLAST arrives as the string
        // "true" or "false" next to the productId returned by purchaseFinished.
        JPPurchaseManagerImpl.purchaseFinished(activity, purchase, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String productId) {
                reportFirstPurchase(activity);
                if(purchaseCallback!=null){
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("ISLAST", String.valueOf(isLast));
                    params.put("productId", productId);
                    purchaseCallback.onSuccess(params);
                }
            }

            @Override
            public void onError(int code, String message) {
                if(purchaseCallback!=null){
                    purchaseCallback.onFailure(code, message);
                }
            }
        });
    }



    /**
     * The lifecycle hooks other than onDestroy and onActivityResult do nothing here.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // Releases the billing singleton when the activity goes away. The next startPurchase sets
        // it up again through init.
        BillingApi.getInstance().dispose();
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the activity result to BillingApi so the purchase flow started in
        // launchGPPurchase can report its outcome.
        BillingApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}

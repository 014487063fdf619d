/*
 * Base class for purchase flows. It writes the store keys for the chosen platform into the shared
 * PlatformInfo, opens the purchase screen activity, and passes actual purchases, pre-register
 * reward claims and history checks to the PurchaseInstrumentation singleton, handing over itself
 * as both PurchaseParams and ContactServiceAction.Listener. The history check runs for Google Play
 * only: it splits the pre-register item out of the unconsumed purchases and queues the rest with
 * ResupplyPlugin. A later getPreRegisterRewardIfNeed call can then claim the reward using the data
 * stored in UserInformation. The two inner classes adapt ResultCallback results into
 * PurchaseCallback results for subclasses.
 */
package com.lanrato.riversdk.core.purchase.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.callback.AccountBindInfoCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseParams;
import com.lanrato.riversdk.core.purchase.action.ContactServiceAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.listener.LimitStrategy;
import com.lanrato.riversdk.core.purchase.listener.PurchaseActionListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.UnconsumedPurchase;
import com.lanrato.riversdk.core.purchase.report.PurchaseFailureReporter;
import com.lanrato.riversdk.core.purchase.strategy.OpenLimitedStrategy;
import com.lanrato.riversdk.core.resupply.plugin.ResupplyPlugin;

import java.util.List;
import java.util.Map;

/**
 * 支付业务基类
 */
public abstract class BasePurchaseBusiness implements PurchaseParams, ContactServiceAction.Listener, PurchaseBusiness {
    private static final String TAG = "BasePurchaseBusinessImp";

    /**
     * One DAO per business instance, used to check and clear the pre-register reward record.
     */
    protected final PurchaseDao purchaseDao;

    public BasePurchaseBusiness() {
        purchaseDao = new PurchaseDao();
    }

    /**
     * 保存支付参数
     * @param activity
     * @param purchaseInfo
     */
    public void savePurchaseBundle(Activity activity, PurchaseInfo purchaseInfo) {
        // Writes through a new PurchaseDao rather than the purchaseDao field, keyed by the PREF_
        // strings below, which any reader of this bundle must use unchanged; the application
        // context is passed, not the activity.
        PurchaseDao purchaseDao = new PurchaseDao();
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        // Purchase type is the only value stored as an int, so it must be read back with an int
        // getter.
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), bundle);
    }

    /*************************************************************************************************
     *
     * 支付失败统一入口
     *
     *************************************************************************************************/

    /**
     * 统一支付失败调用方法
     *
     * @param code      错误码
     * @param message   错误信息
     */
    protected void reportFailure(int code, String message, AccountBindInfoCallback callbackInfo) {
        // Passes a null PurchaseInfo, so this failure report carries no purchase details, and it
        // is sent only once the web view is dismissed, not at call time.
        showFailureView(null,code, message, callbackInfo);
    }

    /**
     * 视图关闭后回调支付失败
     */
    protected void showFailureView(final PurchaseInfo purchaseInfo, final int code, final String message, AccountBindInfoCallback callbackInfo){
        // The failure is deferred: it is reported only from onViewDismiss of the WEBVIEW callback
        // registered below, and if that view never dismisses, nothing is reported; onViewShow does
        // nothing.
        ShowViewCallback callback = new ShowViewCallback() {
            @Override
            public void onViewShow() {

            }

            @Override
            public void onViewDismiss() {
                sendPurchaseFailure(purchaseInfo, code, message, null);
            }
        };
        // Registers under the WEBVIEW type, replacing or joining whatever SDKCallbackInstance
        // already holds for that type.
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
    }

    protected void sendPurchaseFailure(PurchaseInfo purchaseInfo,int code, String message, AccountBindInfoCallback callback)  {
        // Sends the failure to whichever PURCHASE-type callback is registered with
        // SDKCallbackInstance at the time of the call.
        PurchaseFailureReporter.report(purchaseInfo,code, message, null, SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    /**************************************************************************************************
     *
     * 以上为统一处理
     *
     *************************************************************************************************/


    /**
     * 使用当前业务的支付界面发起支付
     *
     * @param activity
     * @param purchaseInfo
     */
    public void startPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        // The business name doubles as the view class path, so a subclass returning an empty name
        // makes openPurchaseView log an error and return without opening anything.
        this.openPurchaseView(activity, this.getBusinessName(), purchaseInfo);
    }

    /**
     * 唤起支付界面
     *
     * @param activity
     * @param viewClassPath
     * @param purchaseInfo
     */
    public void openPurchaseView(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        // Both guards only log and return; the caller gets no callback and no shared state is
        // changed.
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }
        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }
        // Stores this purchase in the shared PurchaseStoreConfig state, replacing any earlier one,
        // before the platform is read.
        PurchaseStoreConfig.setPurchaseInfo(purchaseInfo);
        Platform platform = PurchaseStoreConfig.getPlatform();
        // ONESTORE gets its app id and API key from the SDK config; every other platform,
        // GOOGLEPLAY included, falls to the default branch and gets the Google key.
        switch (platform) {
            case ONESTORE:
                String apiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_API_KEY");
                String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");
                PlatformInfo.setOneStoreConfig(appId, apiKey);
                break;
            default:
                String googleKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setGoogleApiKey(googleKey);
                break;
        }

        // When isActivityValid is false no activity is started and no callback fires, though the config
        // above has already been written.
        if (ActivityUtils.isActivityValid(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform=" + platform + " purchaseInfo=" + StringUtils.toJsonString(purchaseInfo));
            //打开google支付界面
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // The target activity reads platform, view class path and purchase info from these
            // extras; putExtra needs them to be Serializable or Parcelable, which the enum
            // Platform is.
            intent.putExtra("PURCHASE_PLATFORM", platform);
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * Uses the shared purchase chain in PurchaseInstrumentation, so starting a purchase
     * reconfigures any purchase already set up there.
     */
    public void purchaseWithDetails(Activity activity, Platform platform, PurchaseInfo purchaseInfo, PurchaseCallback<Bundle> listener) {
        // The limit strategy is set only when the purchase is flagged open-limited; otherwise null
        // is passed and the chain runs without one.
        LimitStrategy limitStrategy = purchaseInfo.isOpenLimited() ? new OpenLimitedStrategy() : null;
        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo, this, this, limitStrategy, listener);
    }

    /**********************************
     * 补发检测
     **********************************/
    public void checkPurchaseHistory(final Context context) {
        // The application context is passed to the chain, while the outer context is the one given
        // to handlePreRegister.
        final Context applicationContext = context.getApplicationContext();
        // Returns early for every platform except GOOGLEPLAY, so other stores never get a history
        // check or resupply queueing.
        Platform platform = PurchaseStoreConfig.getPlatform();
        if (platform != Platform.GOOGLEPLAY) {
            // 除 谷歌平台现在不支持补发
            return;
        }
        String googleKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        // Refreshes the Google key from SDK config before the query, as openPurchaseView does for
        // non-OneStore platforms.
        PlatformInfo.setGoogleApiKey(googleKey);
        PurchaseActionListener actionListener = new PurchaseActionListener() {
            private static final String SUB_TAG = "CheckPurchaseHistory";

            @Override
            public void queryPurchaseEnd(int errorCode, String errorMessage, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(SUB_TAG, "queryPurchaseEnd code=" + errorCode + " msg=" + errorMessage + " storePurchaseDatas=" + StringUtils.toJsonString(storePurchaseDatas));
                // Only errorCode 1 is acted on. handlePreRegister must run before addTaskBatch
                // because it removes the pre-register item from this same list, so that item is
                // not queued for resupply.
                if (errorCode == 1) {
                    handlePreRegister(context, storePurchaseDatas);
                    ResupplyPlugin.getInstance().addTaskBatch(storePurchaseDatas, false);
                }
            }

            @Override
            public void consumeEnd(
                    int errorCode, String errorMessage,
                    List<StorePurchaseData> consumeList,
                    Map<StorePurchaseData, UnconsumedPurchase> errorList) {
                LogHelper.d(SUB_TAG, "consumeEnd code=" + errorCode + " msg=" + errorMessage + " consumeList=" + StringUtils.toJsonString(consumeList));
                // Consume status is updated only for errorCode 1 with a non-empty list; the
                // errorList of failed consumes is only logged via the message.
                if (errorCode == 1 && (consumeList != null && consumeList.size() > 0)) {
                    ResupplyPlugin.getInstance().updateConsumeStatusBatch(consumeList);
                }
            }
        };

        // An empty PurchaseInfo is passed because a history check is not tied to any single
        // purchase.
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        PurchaseInstrumentation.getInstance().checkPurchaseHistory(applicationContext, purchaseInfo, Platform.GOOGLEPLAY, actionListener,
                new PurchaseCallback<List<StorePurchaseData>>() {

                    // The callbacks below only log; results reach the rest of the SDK through
                    // actionListener above, not through this callback.
                    @Override
                    public void onSuccess(List<StorePurchaseData> res) {
                        LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + (res == null ? "null" : res.toString()));
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        final String msg = "[ code = " + code + " ] " + message;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + msg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "checkPurchaseHistory onCancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> exParams) {
                        final String message = "[ code = " + code + " ] " + msg;
                        LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + message);
                    }
                });
    }

    /**
     * 从未消耗的订单中找出预注册商品并移除
     */
    private void handlePreRegister(Context context, List<StorePurchaseData> storePurchaseDatas) {
        // With no configured pre-register product id, the method returns without touching the
        // user's pre-register flag or the list.
        String preRegisterId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(preRegisterId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }
        // An empty or null purchase list means no pre-register item is pending, so the flag is set
        // false before returning.
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInformation.getInstance().setPreRegister(false);
            return;
        }
        StorePurchaseData temp = null;
        // Every matching item fires the tracking event and overwrites the stored data, so with
        // several matches the last one is kept; if none matches, the flag is left as it was.
        for (StorePurchaseData item : storePurchaseDatas) {
            if (preRegisterId.equals(item.getProductId())) {
                RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register", "");

                UserInformation.getInstance().setPreRegisterData(item);
                UserInformation.getInstance().setPreRegister(true);
                temp = item;
            }
        }
        if (temp != null) {
            // Removes one matching item from the caller's list, e.g. id P and list [A, P, B]
            // leaves [A, B] for the resupply batch.
            storePurchaseDatas.remove(temp);
        }
    }

    /************************************************************************
     * 预注册相关代码
     ***********************************************************************/
    /**
     * 需要时领取谷歌预注册奖励
     *
     * @param activity
     */
    public void getPreRegisterRewardIfNeed(Activity activity, String serverCode, String roleId, String roleName) {
        final Context applicationContext = activity.getApplicationContext();
        // Three gates must all pass: publish platform "googlePlay" with a non-empty pre-register
        // id, a user marked as coming from pre-register or its share path, and no reward already
        // recorded by purchaseDao.
        if (!isPreRegisterValid(applicationContext)) {
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }
        if (!UserInformation.getInstance().isFromPreRegister()
                && !UserInformation.getInstance().isFromPreRegisterShare()) {
            LogHelper.d(TAG, "用户不是来自于预注册！");
            return;
        }

        String productId = getPreRegisterProductId(activity.getApplicationContext());
        LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + productId);
        if (purchaseDao.hasPreRegisterReward(activity)) {
            LogHelper.i(TAG, "you had got the pre-register reward. id=" + productId);
            return;
        }
        // roleId, roleName, serverCode and productId come from the caller and config; the other
        // constructor values are fixed literals.
        final PurchaseInfo purchaseInfo = new PurchaseInfo(
                roleId,
                roleName,
                "1",
                serverCode,
                productId,
                "",
                "",
                "1");
        // Like openPurchaseView, this overwrites the shared purchase info in PurchaseStoreConfig.
        PurchaseStoreConfig.setPurchaseInfo(purchaseInfo);
        String googleKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
        PlatformInfo.setGoogleApiKey(googleKey);
        // The pre-register data passed here is what handlePreRegister stored in UserInformation
        // during an earlier checkPurchaseHistory run.
        PurchaseInstrumentation.getInstance().getPreRegisterReward(
                activity, Platform.GOOGLEPLAY, purchaseInfo,
                UserInformation.getInstance().getPreRegisterData(),
                this, this,
                new PurchaseCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                        // Success clears both the PurchaseDao pre-register data and the UserInformation
                        // pre-register state.
                        clearPreRegister(applicationContext);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        final String msg = "[ code = " + code + " ] " + message;
                        LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + msg);
                        // Code 20051 is handled the same as success and clears the pre-register
                        // state; any other code is tracked as a GOOGLEPLAY purchase failure and
                        // leaves the state, so a later call can try again.
                        if (code == 20051) {
                            clearPreRegister(applicationContext);
                        } else{
                            RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, Platform.GOOGLEPLAY, code, message);
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel only logs, so the pre-register state stays and the reward can be
                        // requested again.
                        LogHelper.w(TAG, "getPreRegisterReward onCancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> exParams) {
                        // Errors go through onFailure, so code 20051 also clears the state here
                        // and exParams are dropped.
                        onFailure(code, msg);
                    }
                }
        );
    }

    /**
     * 获取预注册的商品ID
     *
     * @param applicationContext
     * @return
     */
    private String getPreRegisterProductId(Context applicationContext) {
        return PurchaseStoreConfig.getPreRegisterProductId(applicationContext);
    }

    private boolean isPreRegisterValid(Context applicationContext) {
        // The comparison is case-sensitive against the exact string "googlePlay"; a missing
        // meta-data value also yields false.
        if (!"googlePlay".equals(SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"))) {
            return false;
        }
        String preRegisterId = getPreRegisterProductId(applicationContext);
        return StringUtils.isNotEmpty(preRegisterId);
    }

    /**
     * Both stores are cleared together; clearing only one would let the gates in
     * getPreRegisterRewardIfNeed disagree with each other.
     */
    private void clearPreRegister(Context applicationContext) {
        purchaseDao.clearPreRegisterData(applicationContext);
        UserInformation.getInstance().clearPreRegister();
    }
    /************************************************************************
     * end
     ***********************************************************************/

    public abstract void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /************************************************************************
     *
     * 自定义设置
     *
     ***********************************************************************/
    protected PurchaseInfo toPurchaseInfo(OrderInfo srcOrderInfo) {
        // Delegates to PurchaseStoreConfig so handlers and businesses build purchase info the same
        // way.
        return PurchaseStoreConfig.toPurchaseInfo(srcOrderInfo);
    }

    /**
     * 构建支付所需的订单数据
     *
     * @param sdkOrderId
     * @param info
     * @param skuInfo
     * @return
     */
    protected OrderInfo buildPurchaseModel(String sdkOrderId, PurchaseInfo info, PurchaseProductDetails skuInfo) {
        // Same builder that BasePurchaseHandler uses, kept in PurchaseStoreConfig.
        return PurchaseStoreConfig.buildPurchaseModel(sdkOrderId, info, skuInfo);
    }
    /************************************************************************
     * end
     ***********************************************************************/

    /**
     * Activity 回调
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 发送Activity回调处理
        PurchaseInstrumentation.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 销毁资源
     */
    public void destroy(Activity activity) {
        // 回收相关资源
        PurchaseInstrumentation.getInstance().destroy(activity);
    }

    /**
     * 取消当前支付
     */
    public void cancelPurchase() {
        // Cancels only the chain created by purchase(); query, history and pre-register chains are
        // not reached.
        PurchaseInstrumentation.getInstance().cancel();
    }

    /************************************************************************
     * 以下为公共回调类
     ***********************************************************************/
    /**
     * 处理商品查询回调
     */
    public class ProductDetailsCallback implements ResultCallback<String> {
        /**
         * Captured at construction and combined with the query result to build the order.
         */
        private PurchaseInfo purchaseInfo;
        private PurchaseProductDetails skuInfo;
        private PurchaseCallback<OrderInfo> orderInfoListener;

        public ProductDetailsCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails skuInfo, PurchaseCallback<OrderInfo> orderInfoListener) {
            this.purchaseInfo = purchaseInfo;
            this.skuInfo = skuInfo;
            this.orderInfoListener = orderInfoListener;
        }

        @Override
        public void onSuccess(int code, String data) {
            // 得到商品信息，构建订单
            if (null != orderInfoListener) {
                // The success string is passed as the SDK order id to buildPurchaseModel together
                // with the captured purchase and product details; a null listener silently drops
                // the result.
                orderInfoListener.onSuccess(buildPurchaseModel(data, purchaseInfo, skuInfo));
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            // 查询错误
            if (null != orderInfoListener) {
                orderInfoListener.onFailure(code, msg);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (null != orderInfoListener) {
                // ResultCallback errors carry no extra parameters, so null is forwarded as
                // exParams.
                orderInfoListener.onError(code, msg, null);
            }
        }
    }

    /**
     * 处理商店购买结果
     */
    public class PurchaseResultCallback implements ResultCallback<StorePurchaseData> {
        private PurchaseCallback<PurchaseResult> resultPurchaseListener;

        public PurchaseResultCallback(PurchaseCallback<PurchaseResult> listener) {
            this.resultPurchaseListener = listener;
        }

        @Override
        public void onSuccess(int code, StorePurchaseData data) {
            // The result carries the store data plus its product id; data must be non-null
            // whenever a listener is set, since getProductId is called on it.
            if (resultPurchaseListener != null) {
                PurchaseResult purchaseResult = new PurchaseResult();
                purchaseResult.setProductId(data.getProductId());
                purchaseResult.setStorePurchaseData(data);
                resultPurchaseListener.onSuccess(purchaseResult);
            }
        }

        @Override
        public void onFailure(int code, String msg) {
            if (null != resultPurchaseListener) {
                resultPurchaseListener.onFailure(code, msg);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (resultPurchaseListener != null) {
                // As in ProductDetailsCallback, errors are forwarded with null exParams.
                resultPurchaseListener.onError(code, msg, null);
            }
        }
    }
    /************************************************************************
     * end
     ***********************************************************************/
}

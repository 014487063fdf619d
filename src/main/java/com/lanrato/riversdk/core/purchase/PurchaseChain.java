/*
 * Runs one Google Play Billing purchase as a chain of asynchronous stages, each one started from
 * the callback of the stage before: connect, query and consume owned in-app items, fetch the
 * product's SkuDetails, get a server order from PurchaseParams, launch the billing flow, consume
 * the bought item and have PurchaseParams deliver it. The setters fill in shared state before
 * dispatch, queryProductDetails, getPreRegisterReward or checkPurchaseHistory is called. The
 * client, activity, skuDetails and unconsumed list are kept between stages. Each stage reports its
 * start and end to the listeners. The outcome reaches the PurchaseCallback through finish, either
 * directly or by way of the last matching ResultAction.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.action.CheckPurchaseContext;
import com.lanrato.riversdk.core.purchase.action.ContactServiceAction;
import com.lanrato.riversdk.core.purchase.action.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.action.ResultAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.LimitStrategy;
import com.lanrato.riversdk.core.purchase.listener.PurchaseActionListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.UnconsumedPurchase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play 计费流程: 初始化 → 查询未消耗的购买(消耗并交给补发) → 商品详情 → 服务端下单 → 购买 → 消耗 → 发货
 * → 发货失败时交给补发(ContactServiceAction)。各阶段通知 PurchaseActionListener, 结果交给 PurchaseCallback。
 * 商店的返回码取负值(取消为 -1), 不与成功码 1 冲突。
 */
public class PurchaseChain implements PurchasesUpdatedListener {
    private static final String TAG = "PurchaseChain";

    /**
     * queryProductDetails 的商品类型: 0 应用内商品, 其余为订阅
     */
    public static final int SKU_TYPE_INAPP = 0;

    /**
     * Stamped on every StorePurchaseData that toStorePurchaseData builds.
     */
    private Platform platform = Platform.GOOGLEPLAY;
    private PurchaseInfo purchaseInfo;
    private PurchaseCallback callback;
    /**
     * customListener and actionListener both receive every stage event, with customListener first.
     * Either one may be null and is then skipped.
     */
    private PurchaseActionListener customListener;
    private PurchaseActionListener actionListener;
    /**
     * Must be set before dispatch or getPreRegisterReward, because createOrder and deliver call it
     * directly.
     */
    private PurchaseParams purchaseParams;
    private LimitStrategy limitStrategy;
    /**
     * After delivery, lastAction searches this list from the end. checkPurchaseHistory runs every
     * action in insertion order. destroy empties it.
     */
    private final List<ResultAction> actions = new ArrayList<ResultAction>();

    /**
     * Created by the first connect and reused until destroy ends the connection and drops it.
     */
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Set by queryProduct and read by launch to build the billing flow. It is null after a failed
     * product query.
     */
    private SkuDetails skuDetails;
    /**
     * Replaced on each queryPurchases call and handed to queryPurchaseEnd and then to consume. In
     * checkPurchaseHistory it also goes to every ResultAction, so whatever the listeners leave in
     * it is what gets consumed and passed on.
     */
    private List<StorePurchaseData> unconsumed;
    /**
     * Only dispatch clears this flag. Once cancel sets it, the later stages stop before their next
     * step and finish reports nothing.
     */
    private boolean cancelled;

    public PurchaseChain setPlatform(Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchaseChain setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    /**
     * The callback is stored without a type. finish hands it a Bundle, queryProductDetails hands
     * it a JSONObject, and checkPurchaseHistory passes it on as the context listener.
     */
    public PurchaseChain setCallback(PurchaseCallback<?> callback) {
        this.callback = callback;
        return this;
    }

    public PurchaseChain setCustomListener(PurchaseActionListener customListener) {
        this.customListener = customListener;
        return this;
    }

    public PurchaseChain setActionListener(PurchaseActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public PurchaseChain setPurchaseParams(PurchaseParams purchaseParams) {
        this.purchaseParams = purchaseParams;
        return this;
    }

    public PurchaseParams getPurchaseParams() {
        return purchaseParams;
    }

    public PurchaseChain setLimitStrategy(LimitStrategy limitStrategy) {
        this.limitStrategy = limitStrategy;
        return this;
    }

    public PurchaseChain addAction(ResultAction action) {
        actions.add(action);
        return this;
    }

    /**
     * New actions are appended in argument order, so the last argument of a given type is the one
     * lastAction returns.
     */
    public PurchaseChain addActions(ResultAction... newActions) {
        Collections.addAll(actions, newActions);
        return this;
    }

    /************************************************************************
     * 流程入口
     ***********************************************************************/

    /**
     * 购买 purchaseInfo 的商品
     */
    public void dispatch(final Activity activity) {
        // The activity is kept for the order request, the billing flow and delivery. Clearing
        // cancelled lets a chain run again after an earlier cancel.
        this.activity = activity;
        this.cancelled = false;
        // The product query only starts after the owned purchases have been queried and consumed.
        connect(activity, new Runnable() {
            @Override
            public void run() {
                queryPurchases(new Runnable() {
                    @Override
                    public void run() {
                        queryProduct();
                    }
                });
            }
        });
    }

    /**
     * 查询商品详情, 结果为 {商品ID: 详情JSON}
     */
    public void queryProductDetails(Context context, final int skuType, final List<String> productIds) {
        connect(context, new Runnable() {
            @Override
            public void run() {
                billingClient.querySkuDetailsAsync(skuParams(skuType, productIds), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // Any non-OK store code ends the run through finish as a negative value.
                        if (code(billingResult) != 1) {
                            finish(code(billingResult), billingResult.getDebugMessage(), null);
                            return;
                        }
                        JSONObject details = new JSONObject();
                        try {
                            for (SkuDetails item : list) {
                                // Each value is the SKU's original JSON held as a string and keyed
                                // by the SKU id, e.g. {"gem_100": "{...}"}. A requested id that
                                // Play does not return is simply absent.
                                details.put(item.getSku(), item.getOriginalJson());
                            }
                        } catch (JSONException e) {
                            // A JSON error goes through the same finish path as a store failure,
                            // reported as -ERROR (-6).
                            finish(-BillingClient.BillingResponseCode.ERROR, e.getMessage(), null);
                            return;
                        }
                        // On success the connection is ended before the callback receives the
                        // details.
                        billingClient.endConnection();
                        callback.onSuccess(details);
                    }
                });
            }
        });
    }

    /**
     * 领取预注册奖励: 发货 prePurchaseData, 成功后执行 PreRegisterEndAction
     */
    public void getPreRegisterReward(final Activity activity, final StorePurchaseData prePurchaseData) {
        // Unlike dispatch, there is no purchase query or consume first. Once connected, the given
        // purchase goes straight to delivery, and the cancelled flag is not cleared.
        this.activity = activity;
        connect(activity, new Runnable() {
            @Override
            public void run() {
                deliver(prePurchaseData);
            }
        });
    }

    /**
     * 补发检测: 查询并消耗未消耗的购买(由 actionListener 交给补发), 结果交给 ResultAction
     */
    public void checkPurchaseHistory(Context context) {
        connect(context, new Runnable() {
            @Override
            public void run() {
                queryPurchases(new Runnable() {
                    @Override
                    public void run() {
                        // The actions run only after a successful query and the consume stage.
                        // Each one gets code 1 and this chain's callback, while activity and
                        // message stay unset.
                        CheckPurchaseContext actionContext = new CheckPurchaseContext();
                        actionContext.chain = PurchaseChain.this;
                        actionContext.code = 1;
                        actionContext.listener = callback;
                        for (ResultAction action : actions) {
                            action.run(actionContext, unconsumed);
                        }
                    }
                });
            }
        });
    }

    public void cancel(boolean notify) {
        LogHelper.d(TAG, "cancel notify=" + notify);
        // onCancel is sent only when notify is true and the chain is not already cancelled, so it
        // fires at most once per run. Setting the flag afterwards also silences finish for
        // anything that is still in flight.
        if (!cancelled && notify && callback != null) {
            callback.onCancel();
        }
        cancelled = true;
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Play Billing returns purchases through onPurchasesUpdated, not through activity results.
        LogHelper.d(TAG, "handleActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public void destroy(Context context) {
        if (billingClient != null) {
            // Ending the connection and dropping the client makes the next connect build a fresh
            // one. Clearing actions means they must be added again before the chain is reused,
            // while the callback, listeners and params are kept.
            billingClient.endConnection();
            billingClient = null;
        }
        activity = null;
        actions.clear();
    }

    /************************************************************************
     * 各阶段
     ***********************************************************************/

    private void connect(Context context, final Runnable next) {
        for (PurchaseActionListener l : listeners()) {
            // initStart fires on every connect, including those made by queryProductDetails,
            // getPreRegisterReward and checkPurchaseHistory.
            l.initStart(purchaseInfo);
        }
        if (billingClient == null) {
            // The client is built once with this chain as its PurchasesUpdatedListener, so
            // billing-flow results come back to onPurchasesUpdated. The billing library refuses to
            // build a client unless enablePendingPurchases is called.
            billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        }
        // startConnection is called on every connect, even when the client already exists.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                final int code = code(billingResult);
                for (PurchaseActionListener l : listeners()) {
                    l.initEnd(code, billingResult.getDebugMessage(), purchaseInfo);
                }
                // Only a successful setup runs the next stage. Any other code is reported to
                // initEnd and then to finish.
                if (code == 1) {
                    next.run();
                } else {
                    finish(code, billingResult.getDebugMessage(), null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is only logged, and nothing here reconnects.
                LogHelper.w(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private void queryPurchases(final Runnable next) {
        if (cancelled) {
            return;
        }
        for (PurchaseActionListener l : listeners()) {
            l.queryPurchaseStart(purchaseInfo);
        }
        // queryPurchases returns synchronously, and it lists only in-app items, not subscriptions.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        final int code = code(result.getBillingResult());
        // A fresh list replaces the previous one. It stays empty, not null, when Play lists
        // nothing.
        unconsumed = new ArrayList<StorePurchaseData>();
        if (result.getPurchasesList() != null) {
            for (Purchase purchase : result.getPurchasesList()) {
                unconsumed.add(toStorePurchaseData(purchase));
            }
        }
        // The listeners take out the purchases that must stay unconsumed and hand the rest to resupply.
        for (PurchaseActionListener l : listeners()) {
            l.queryPurchaseEnd(code, result.getBillingResult().getDebugMessage(), unconsumed);
        }
        // A failed query is still reported to the listeners before finish ends the run, and
        // nothing is consumed.
        if (code != 1) {
            finish(code, result.getBillingResult().getDebugMessage(), null);
            return;
        }
        // Every remaining purchase is consumed before next runs. With none left, consume runs next
        // at once.
        consume(unconsumed, next);
    }

    /**
     * 消耗购买; 阶段结束时 code 为 1, 消耗失败的购买在 unConsumeMap 中
     */
    public void consume(final List<StorePurchaseData> purchases, final Runnable next) {
        // An empty list skips consumeStart and consumeEnd entirely.
        if (purchases.isEmpty()) {
            next.run();
            return;
        }
        for (PurchaseActionListener l : listeners()) {
            l.consumeStart(purchases);
        }
        // The two collections count the replies, and the stage ends on the reply that brings their
        // total to purchases.size(). For example, three tokens with one failure end after the
        // third reply, with two consumed and one failed.
        final List<StorePurchaseData> consumed = new ArrayList<StorePurchaseData>();
        final Map<StorePurchaseData, UnconsumedPurchase> failed = new HashMap<StorePurchaseData, UnconsumedPurchase>();
        for (final StorePurchaseData data : purchases) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(data.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (code(billingResult) == 1) {
                        data.setConsumeStatus(1);
                        consumed.add(data);
                    } else {
                        failed.put(data, new UnconsumedPurchase(code(billingResult), billingResult.getDebugMessage()));
                    }
                    if (consumed.size() + failed.size() == purchases.size()) {
                        for (PurchaseActionListener l : listeners()) {
                            // next runs even when every consume failed, so the following stage is
                            // never held back by a failed consume.
                            l.consumeEnd(1, "", consumed, failed);
                        }
                        next.run();
                    }
                }
            });
        }
    }

    private void queryProduct() {
        if (cancelled) {
            return;
        }
        for (PurchaseActionListener l : listeners()) {
            l.queryProductStart(purchaseInfo);
        }
        // Only the product of purchaseInfo is queried, and it is queried as an in-app item.
        List<String> productIds = Collections.singletonList(purchaseInfo.getProductId());
        billingClient.querySkuDetailsAsync(skuParams(SKU_TYPE_INAPP, productIds), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                int code = code(billingResult);
                String msg = billingResult.getDebugMessage();
                // An OK reply with no SkuDetails becomes -ITEM_UNAVAILABLE (-4) with the product
                // id in the message, so a missing product fails like a store error.
                if (code == 1 && (list == null || list.isEmpty())) {
                    code = -BillingClient.BillingResponseCode.ITEM_UNAVAILABLE;
                    msg = "product not found: " + purchaseInfo.getProductId();
                }
                // Only the first SkuDetails is kept, and launch reads it later.
                skuDetails = code == 1 ? list.get(0) : null;
                // The price is passed on as priceAmountMicros text, e.g. a price of 0.99 becomes
                // "990000".
                final PurchaseProductDetails details = skuDetails == null ? null : new PurchaseProductDetails(skuDetails.getSku(),
                        skuDetails.getPriceCurrencyCode(), String.valueOf(skuDetails.getPriceAmountMicros()), skuDetails.getOriginalJson());
                for (PurchaseActionListener l : listeners()) {
                    l.queryProductEnd(code, msg, details);
                }
                // details is null exactly when code is not 1, so this branch covers both store
                // errors and a missing product.
                if (details == null) {
                    finish(code, msg, null);
                } else {
                    createOrder(details);
                }
            }
        });
    }

    private void createOrder(final PurchaseProductDetails details) {
        if (cancelled) {
            return;
        }
        for (PurchaseActionListener l : listeners()) {
            l.getOrderIdStart(purchaseInfo, details);
        }
        // The server reply goes through StageCallback. Success arrives as code 1, and a server
        // cancel arrives as -1, which finish turns into onCancel.
        purchaseParams.createOrder(activity, purchaseInfo, details, new StageCallback<OrderInfo>() {
            @Override
            void onEnd(int code, String msg, OrderInfo orderInfo) {
                for (PurchaseActionListener l : listeners()) {
                    l.getOrderIdEnd(code, msg, orderInfo);
                }
                if (code == 1) {
                    // The OrderInfo only goes to inAppPurchaseStart, because the billing flow is
                    // built from skuDetails alone.
                    launch(orderInfo);
                } else {
                    finish(code, msg, null);
                }
            }
        });
    }

    private void launch(OrderInfo orderInfo) {
        if (cancelled) {
            return;
        }
        for (PurchaseActionListener l : listeners()) {
            l.inAppPurchaseStart(orderInfo);
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        // When the flow cannot start, its code goes through onPurchasesUpdated with no purchases.
        // Listeners then see inAppPurchaseEnd, and the run ends like a failed purchase. When the
        // flow does start, the store delivers the result to that method later.
        if (code(billingResult) != 1) {
            onPurchasesUpdated(billingResult, null);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        StorePurchaseData data = null;
        // Only a purchase whose SKU equals the requested product id is taken. Other SKUs are
        // ignored, and if several match, the last one wins.
        if (code(billingResult) == 1 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(purchaseInfo.getProductId())) {
                    data = toStorePurchaseData(purchase);
                }
            }
        }
        final StorePurchaseData bought = data;
        // An OK reply without a matching purchase becomes -ITEM_NOT_OWNED (-8). Otherwise the
        // mapped store code is kept, e.g. USER_CANCELED gives -1.
        final int code = bought == null && code(billingResult) == 1 ? -BillingClient.BillingResponseCode.ITEM_NOT_OWNED : code(billingResult);
        for (PurchaseActionListener l : listeners()) {
            l.inAppPurchaseEnd(code, billingResult.getDebugMessage(), bought);
        }
        // Listeners hear the result before the cancelled check, so they see it even after cancel.
        if (cancelled) {
            return;
        }
        if (bought == null) {
            finish(code, billingResult.getDebugMessage(), null);
            return;
        }
        // The bought item is consumed first, and delivery runs from consume's next step.
        consume(Collections.singletonList(bought), new Runnable() {
            @Override
            public void run() {
                deliver(bought);
            }
        });
    }

    private void deliver(final StorePurchaseData data) {
        // none fills the empty side of deliverEnd. On success the purchase is listed as delivered,
        // and on failure it is listed as failed.
        final List<StorePurchaseData> purchases = Collections.singletonList(data);
        final List<StorePurchaseData> none = Collections.emptyList();
        for (PurchaseActionListener l : listeners()) {
            l.deliverStart(purchases);
        }
        purchaseParams.deliverPurchase(activity, purchaseInfo, data, new StageCallback<PurchaseResult>() {
            @Override
            void onEnd(int code, String msg, PurchaseResult result) {
                // Every failed delivery is reported as 20050 whatever the server code was. The
                // server's own code is dropped, but its message is kept.
                int deliverCode = code == 1 ? 1 : 20050;
                for (PurchaseActionListener l : listeners()) {
                    l.deliverEnd(deliverCode, msg, code == 1 ? purchases : none, code == 1 ? none : purchases);
                }
                ResultAction.ActionContext actionContext = new ResultAction.ActionContext();
                actionContext.activity = activity;
                actionContext.chain = PurchaseChain.this;
                actionContext.code = deliverCode;
                actionContext.message = msg;
                // A successful delivery goes to the last PreRegisterEndAction and a failed one to
                // the last ContactServiceAction. If no action of that type was added, finish ends
                // the run directly, e.g. a plain successful delivery finishes with code 1 and the
                // product id.
                ResultAction action = lastAction(code == 1 ? PreRegisterEndAction.class : ContactServiceAction.class);
                if (action != null) {
                    action.run(actionContext, data);
                } else {
                    finish(deliverCode, msg, data);
                }
            }
        });
    }

    public void resupplyStart(StorePurchaseData data) {
        // ContactServiceAction calls this before it shows the resupply dialog, and the only effect
        // is to notify the listeners.
        for (PurchaseActionListener l : listeners()) {
            l.resupplyStart(data);
        }
    }

    public void resupplyEnd(int code, String msg, StorePurchaseData data) {
        // After the listeners hear the resupply result, the run ends through finish, so code 1
        // here counts the resupplied purchase as a success.
        for (PurchaseActionListener l : listeners()) {
            l.resupplyEnd(code, msg, data);
        }
        finish(code, msg, data);
    }

    /**
     * 结束流程: 1 成功(回调 {productId}), -1 取消, 其余失败
     */
    public void finish(int code, String msg, StorePurchaseData data) {
        // Once cancelled, or when no callback is set, no result is reported at all.
        if (cancelled || callback == null) {
            return;
        }
        // On success data must be non-null, because the product id is read from it.
        if (code == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("productId", data.getProductId());
            callback.onSuccess(bundle);
        } else if (code == -BillingClient.BillingResponseCode.USER_CANCELED) {
            callback.onCancel();
        } else {
            callback.onFailure(code, msg);
        }
    }

    /************************************************************************
     * 工具
     ***********************************************************************/

    private List<PurchaseActionListener> listeners() {
        // A new list is built on each call, so a listener set mid-run takes part from the next
        // event on.
        List<PurchaseActionListener> listeners = new ArrayList<PurchaseActionListener>();
        if (customListener != null) {
            listeners.add(customListener);
        }
        if (actionListener != null) {
            listeners.add(actionListener);
        }
        return listeners;
    }

    private ResultAction lastAction(Class<? extends ResultAction> type) {
        // The search runs from the end, so the most recently added action of the type wins.
        // isInstance also matches subclasses.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (type.isInstance(actions.get(i))) {
                return actions.get(i);
            }
        }
        return null;
    }

    private static int code(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        // OK (0) becomes 1 and every other store code is negated, e.g. ITEM_UNAVAILABLE 4 becomes
        // -4 and ERROR 6 becomes -6.
        return responseCode == BillingClient.BillingResponseCode.OK ? 1 : -responseCode;
    }

    private static SkuDetailsParams skuParams(int skuType, List<String> productIds) {
        // Any skuType other than SKU_TYPE_INAPP is queried as a subscription.
        return SkuDetailsParams.newBuilder().setSkusList(productIds)
                .setType(skuType == SKU_TYPE_INAPP ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS).build();
    }

    private StorePurchaseData toStorePurchaseData(Purchase purchase) {
        StorePurchaseData data = new StorePurchaseData(platform);
        data.setOrderId(purchase.getOrderId());
        data.setPackageName(purchase.getPackageName());
        data.setProductId(purchase.getSku());
        data.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
        data.setDeveloperPayload(purchase.getDeveloperPayload());
        data.setSignature(purchase.getSignature());
        data.setOriginPurchaseData(purchase.getOriginalJson());
        data.setPurchaseToken(purchase.getPurchaseToken());
        data.setPurchaseState(purchase.getPurchaseState());
        // timestamp records the local time this data was built. The purchase time is stored
        // separately, as text.
        data.setTimestamp(String.valueOf(System.currentTimeMillis()));
        return data;
    }

    /**
     * 服务端请求的结果: 失败、取消(-1)与错误统一为 onEnd
     */
    private abstract static class StageCallback<T> implements PurchaseCallback<T> {
        abstract void onEnd(int code, String msg, T data);

        @Override
        public void onSuccess(T data) {
            // Success always carries code 1 and an empty message.
            onEnd(1, "", data);
        }

        @Override
        public void onFailure(int code, String message) {
            onEnd(code, message, null);
        }

        @Override
        public void onCancel() {
            // A server cancel is mapped to -1, the same value as a store cancel, so finish reports
            // it through onCancel.
            onEnd(-BillingClient.BillingResponseCode.USER_CANCELED, "cancel", null);
        }

        @Override
        public void onError(int code, String msg, Map<String, Object> exParams) {
            // exParams is dropped, and only the code and message go on.
            onEnd(code, msg, null);
        }
    }
}

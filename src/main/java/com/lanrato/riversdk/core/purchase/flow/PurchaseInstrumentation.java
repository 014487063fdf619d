/*
 * Process-wide entry point that builds PurchaseChain instances for purchase, product query,
 * pre-register reward and history check, wraps each in a named PurchaseTask and queues it on
 * PurchaseScheduler. Only the chain built by purchase() is kept in a field and reused, so cancel,
 * onActivityResult and destroy act on that chain alone. The other three operations build a fresh
 * chain per call that nothing here keeps a reference to. destroy drops the kept chain and cancels
 * queued tasks named "purchase", the name purchase() gives its task.
 */
package com.lanrato.riversdk.core.purchase.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.purchase.PurchaseChain;
import com.lanrato.riversdk.core.purchase.PurchaseParams;
import com.lanrato.riversdk.core.purchase.action.CheckPurchaseContext;
import com.lanrato.riversdk.core.purchase.action.ContactServiceAction;
import com.lanrato.riversdk.core.purchase.action.PreRegisterEndAction;
import com.lanrato.riversdk.core.purchase.action.ResultAction;
import com.lanrato.riversdk.core.purchase.listener.CustomPurchaseActionListener;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.listener.LimitStrategy;
import com.lanrato.riversdk.core.purchase.listener.PurchaseActionListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

import org.json.JSONObject;

public class PurchaseInstrumentation {

    private static final String TAG = "PInstrumentation";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static PurchaseInstrumentation instance = null;
    /**
     * Set lazily by purchase() and cleared only by destroy(); not synchronized, so calls are
     * expected on one thread.
     */
    private PurchaseChain purchaseChain;

    private PurchaseInstrumentation() {
    }

    public static PurchaseInstrumentation getInstance() {
        // First check skips the lock once created; the second check inside the lock stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }
        return instance;
    }

    /**
     * 执行支付
     *
     * @param activity            上下文对象
     * @param platform            平台编号
     * @param purchaseInfo               支付信息
     * @param serverAction    服务器数据请求类
     * @param contactServiceAction 服务器数据请求结果回调
     * @param strategy      超限策略
     * @param purchaseListener   当前流程结果回调
     */
    public void purchase(final Activity activity,
                         final Platform platform,
                         final PurchaseInfo purchaseInfo,
                         final PurchaseParams serverAction,
                         final ContactServiceAction.Listener contactServiceAction,
                         final LimitStrategy strategy,
                         final PurchaseCallback<Bundle> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + strategy + " purchaseListener=" + purchaseListener);
        // The chain is created once and then reused by later purchases until destroy() nulls it;
        // each call overwrites its settings through the setters below.
        if (purchaseChain == null) {
            purchaseChain = new PurchaseChain();
        }
        purchaseChain.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setCallback(purchaseListener)
                .setCustomListener(new CustomPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo))
                .setPurchaseParams(serverAction)
                .setLimitStrategy(strategy)
                .addAction(new ContactServiceAction("ResupplyAction", contactServiceAction));

        // The task name "purchase" must match cancelTasks("purchase") in destroy(); the false flag
        // asks the scheduler not to run it on a work thread.
        PurchaseTask task = new PurchaseTask("purchase", purchaseChain, false) {
            @Override
            public void run() {
                purchaseChain.dispatch(activity);
            }
        };
        PurchaseScheduler.getInstance().enqueue(task);
        // Only purchase tasks are started explicitly after enqueueing; the other operations are
        // only enqueued and left to the scheduler.
        PurchaseScheduler.getInstance().start(task);
    }

    /**
     * 商品查询
     *
     * @param context
     * @param platform
     * @param productIds
     * @param purchaseListener
     */
    public void queryProductIdDetails(final Context context,
                                      final Platform platform,
                                      final int skuType,
                                      final List<String> productIds,
                                      final PurchaseCallback<JSONObject> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context
                + " platform=" + platform
                + " type=" + skuType
                + " productIds=" + productIds
                + " listener=" + purchaseListener);
        // A new chain per query, not stored in purchaseChain, so cancel() and destroy() do not
        // affect it.
        final PurchaseChain chain = new PurchaseChain();
        chain.setPlatform(platform)
                .setCallback(purchaseListener);
        // The two-argument PurchaseTask constructor keeps runOnWorkThread at its default of true.
        PurchaseTask task = new PurchaseTask("queryProductIdDetails", chain) {
            @Override
            public void run() {
                chain.queryProductDetails(context, skuType, productIds);
            }
        };
        PurchaseScheduler.getInstance().enqueue(task);
    }

    /**
     * 谷歌预注册奖励领取
     *
     * @param activity             上下文对象
     * @param platform             平台编号
     * @param purchaseInfo         支付信息
     * @param prePurchaseData      谷歌预注册回调奖励数据
     * @param serverAction         服务器数据请求类
     * @param contactServiceAction 服务器数据请求结果回调
     * @param purchaseListener     当前流程结果回调
     */
    public void getPreRegisterReward(final Activity activity,
                                     final Platform platform,
                                     final PurchaseInfo purchaseInfo,
                                     final StorePurchaseData prePurchaseData,
                                     final PurchaseParams serverAction,
                                     final ContactServiceAction.Listener contactServiceAction,
                                     final PurchaseCallback<Bundle> purchaseListener) {

        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " prePurchaseData=" + prePurchaseData
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " listener=" + purchaseListener);
        final PurchaseChain chain = new PurchaseChain();
        // Actions are added in order: PreRegisterEndAction first, then ContactServiceAction, built
        // here with a third argument of false, unlike in purchase().
        chain.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseParams(serverAction)
                .setCallback(purchaseListener)
                .addActions(
                        new PreRegisterEndAction("PreRegisterEndAction"),
                        new ContactServiceAction("ResupplyAction", contactServiceAction, false));
        PurchaseTask task = new PurchaseTask("getPreRegisterReward", chain) {
            @Override
            public void run() {
                // The stored pre-register purchase data is handed to the chain inside the task,
                // not when the task is built.
                chain.getPreRegisterReward(activity, prePurchaseData);
            }
        };
        PurchaseScheduler.getInstance().enqueue(task);
    }


    /**
     * 检测补发数据
     *
     * @param context
     * @param purchaseInfo
     * @param platform
     * @param purchaseListener
     */
    public void checkPurchaseHistory(final Context context,
                                     PurchaseInfo purchaseInfo,
                                     Platform platform,
                                     PurchaseActionListener actionListener,
                                     final PurchaseCallback<List<StorePurchaseData>> purchaseListener) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context
                + " purchaseInfo=" + purchaseInfo
                + " platform=" + platform
                + " actionListener=" + actionListener
                + " listener=" + purchaseListener);
        final PurchaseChain chain = new PurchaseChain();
        // The action listener set below receives the query and consume results that
        // BasePurchaseBusiness uses for resupply.
        chain.setPurchaseInfo(purchaseInfo);
        chain.setPlatform(platform)
                .setCallback(purchaseListener);
        chain.setActionListener(actionListener);
        chain.addAction(
                new ResultAction<List<StorePurchaseData>>("CheckPurchasesLastAction") {
                    @Override
                    public void run(ResultAction.ActionContext actionContext, List<StorePurchaseData> data) {
                        CheckPurchaseContext checkPurchaseContext = (CheckPurchaseContext) actionContext;
                        checkPurchaseContext.listener.onSuccess(data);
                    }
                });
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", chain) {
            @Override
            public void run() {
                chain.checkPurchaseHistory(context);
            }
        };
        PurchaseScheduler.getInstance().enqueue(task);
    }

    /**
     * 取消当前支付流程
     */
    public void cancel() {
        LogHelper.d("PurchaseInstrumentation", "cancel");
        if (purchaseChain != null) {
            // Does nothing when no purchase chain exists, such as before the first purchase or
            // after destroy().
            purchaseChain.cancel(true);
        }
    }

    /**
     * 内部捕获activity 回调
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        if (purchaseChain != null) {
            // Activity results go only to the kept purchase chain; other chains never see them.
            purchaseChain.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 资源销毁
     *
     * @param context
     */
    public void destroy(final Context context) {
        LogHelper.d("PurchaseInstrumentation", "destory context=" + context);
        if (purchaseChain != null) {
            // The chain is destroyed and then dropped, so the next purchase() builds a new one;
            // queued "purchase" tasks are cancelled after that.
            purchaseChain.destroy(context);
        }
        purchaseChain = null;
        PurchaseScheduler.getInstance().cancelTasks("purchase");
    }

}

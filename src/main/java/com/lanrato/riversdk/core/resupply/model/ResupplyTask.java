/*
 * Sends one stored resupply request on a background thread and retries it until it succeeds or
 * three attempts have failed. startTask records the activity, manager and callback, then
 * scheduleRetry submits a single reused Runnable to TaskExecutor. Each run marks the task as
 * requesting, bumps the retry count, flags the purchase info as a retry and calls doRequest. The
 * network callback routes to onSuccess or onFailure, which update the manager's task list, the
 * local resupply file and the caller's callback.
 */
package com.lanrato.riversdk.core.resupply.model;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.plugin.ResupplyManager;
import com.lanrato.riversdk.core.resupply.util.ResupplyFileHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * @Desc 立即补单任务
 */
@Deprecated
public class ResupplyTask {

    public static final String TAG = "ResupplyTask";
    /**
     * 缓存补单
     */
    public static final int MODE_CACHE = 1;
    /**
     * 立即补单
     */
    public static final int MODE_REQUEST = 2;
    /**
     * 最多重试3次
     */
    public static final int MAX_RETRY = 3;

    /**
     * 重试次数，默认为0
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    private Activity activity;
    /**
     * 执行请求的Runnable
     */
    private Runnable retryRunnable = null;
    /**
     * 是否正在请求
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);
    /**
     * 是否补单成功
     */
    private AtomicBoolean succeeded = new AtomicBoolean(false);

    /**
     * 模式
     */
    private int mode = MODE_REQUEST;

    /**
     * 补单数据
     */
    private ResupplyPurchaseInfo purchaseInfo;

    /**
     * 回调
     */
    private ResupplyCallback<JSONObject> callback;

    /**
     * 任务管理器
     */
    private ResupplyManager resupplyManager = null;

    public ResupplyTask(int mode, ResupplyPurchaseInfo purchaseInfo) {
        this.mode = mode;
        this.purchaseInfo = purchaseInfo;
    }

    public void start(Activity activity, ResupplyManager resupplyManager) {
        startTask(activity, resupplyManager, null);
    }

    /**
     * 执行任务
     *
     * @param activity        上下文
     * @param resupplyManager 任务管理器
     * @param callback        补单结果回调
     */
    public void startTask(Activity activity, ResupplyManager resupplyManager, ResupplyCallback<JSONObject> callback) {
        // Without a valid activity or a manager nothing is stored or scheduled, so the task stays
        // idle and no callback fires.
        if (!ActivityUtils.isValid(activity) || resupplyManager == null) {
            return;
        }

        LogHelper.i(TAG, "execute task isSuccess = " + isSucceeded() + " times = " + getRetryCount());

        this.activity = activity;
        this.callback = callback;
        this.resupplyManager = resupplyManager;

        // 准备好补单计划
        scheduleRetry();
    }

    /**
     * 准备好重试计划
     */
    private void scheduleRetry() {
        // 创建好Runnable，然后丢到线程池中启动
        if (retryRunnable == null) {
            // The Runnable is built only once and resubmitted on every retry, so each submission
            // runs the same three state updates before the request.
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    // 准备进行请求
                    if (requesting != null) {
                        requesting.set(true);
                    }
                    // 重试次数+1
                    if (retryCount != null) {
                        // Counted before the request, so the first attempt reads 1 in onFailure;
                        // three failed attempts make the count 3 and end the retries.
                        retryCount.getAndIncrement();
                    }
                    // 设置当前请求为重试状态
                    if (purchaseInfo != null) {
                        purchaseInfo.setRetry();
                    }

                    // 开始请求网络
                    doRequest();
                }
            };
        }

        TaskExecutor.getInstance().execute(retryRunnable);
    }

    /**
     * 执行请求
     */
    private void doRequest() {
        // 补单数据缺失时直接返回
        if (purchaseInfo == null || !StringUtils.isNotEmpty(purchaseInfo.getUrl()) || purchaseInfo.getPurchaseRequestEntity() == null) {
            // With no url or request entity no request is sent and neither onSuccess nor onFailure
            // runs, so requesting stays true and the manager is not updated.
            return;
        }

        boolean isRequestMode = getMode() == ResupplyTask.MODE_REQUEST;

        JsonCallback<JSONObject> requestCallback = new JsonCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject result) {
                if (succeeded != null) {
                    succeeded.set(true);
                }
                if (requesting != null) {
                    requesting.set(false);
                }

                LogHelper.d(TAG, "doRequest callbackSuccess result = " + StringUtils.jsonToString(result));
                onSuccess(result);
            }

            @Override
            public void callbackError(String error) {
                if (succeeded != null) {
                    succeeded.set(false);
                }
                if (requesting != null) {
                    requesting.set(false);
                }

                LogHelper.d(TAG, "doRequest callbackError error = " + error);
                onFailure(error);
            }
        };

        // 执行发起请求
        purchaseInfo.getPurchaseRequestEntity().put("retry", String.valueOf(purchaseInfo.getRetryTime()));
        NetworkClient.getInstance().request(activity, purchaseInfo.getUrl(), purchaseInfo.getPurchaseRequestEntity(), isRequestMode, requestCallback);
    }

    /**
     * 恢复或结束当前任务
     */
    private void resumeOrFinish() {
        // In cache mode the task restarts while the manager still holds tasks; in request mode, or
        // when the manager is empty, the task is reset.
        if (getMode() == ResupplyTask.MODE_CACHE && resupplyManager != null && resupplyManager.getTaskCount() > 0) {
            start(activity, resupplyManager);
        } else {
            reset();
        }
    }

    /**
     * 成功
     */
    private void onSuccess(JSONObject result) {
        // 删除本地文件
        ResupplyFileHelper.deleteResupplyFile(activity.getApplicationContext(), getPurchaseInfo().getFileName());

        // The file name is read before reset because reset sets purchaseInfo to null; the task
        // then leaves the manager, and the callback runs last.
        reset();
        resupplyManager.removeTask(this);

        if (callback != null) {
            callback.onResupplySuccess(result);
        }
    }

    /**
     * 失败
     */
    private void onFailure(String error) {
        // 次数耗尽，销毁任务
        if (getRetryCount() == MAX_RETRY) {
            // Runs when the third attempt has failed: the purchase info is saved to a local file
            // before reset clears it, then the task leaves the manager and the callback gets the
            // last error. Example: failures at counts 1 and 2 retry, and a failure at count 3
            // lands here.
            ResupplyFileHelper.saveResupplyFile(activity.getApplicationContext(), getPurchaseInfo());
            reset();
            resupplyManager.removeTask(this);

            if (callback != null) {
                callback.onResupplyFailure(error);
            }

        } else { // 当前仍需要进行重试
            // Earlier failures put the task back in the manager and resubmit the same Runnable,
            // which bumps the count again before the next request.
            resupplyManager.addTask(this);

            // 重新安排重试
            scheduleRetry();
        }

    }


    public Runnable getRetryRunnable() {
        return retryRunnable;
    }

    public int getRetryCount() {
        return retryCount == null ? 0 : retryCount.get();
    }

    public boolean isRequesting() {
        return requesting == null ? false : requesting.get();
    }

    public boolean isSucceeded() {
        return succeeded == null ? false : succeeded.get();
    }

    public int getMode() {
        return mode;
    }

    public ResupplyPurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    /**
     * 重置当前过期任务
     */
    public void reset() {
        // Nulls the counters and flags rather than zeroing them, so the null-checking getters then
        // return 0 and false; a later scheduleRetry builds a new Runnable whose doRequest returns
        // at once.
        retryRunnable = null;
        purchaseInfo = null;
        retryCount = null;
        succeeded = null;
        requesting = null;
    }
}

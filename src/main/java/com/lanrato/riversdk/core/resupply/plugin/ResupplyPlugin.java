/*
 * Keeps store purchase records and order records in two in-memory maps mirrored into a ResupplyDao
 * database, and redelivers purchases whose orders are unfinished through a deque of DeliverTask
 * objects. init must run first: it creates the DAO and serverAction, then on the TaskExecutor it
 * loads both caches, queues pending purchases and trims old status -1 rows. Most public methods
 * wrap a private ...Sync method in a Runnable for TaskExecutor, so cache and database changes
 * happen off the caller's thread. dispatchTask takes one task at a time and executeTask calls back
 * into it, so one dispatch keeps draining until the queue is empty, a polled task is already
 * running, or serverAction is null. A confirmed resupply dialog puts a RetryDeliverTask at the
 * queue head, and ResupplyTaskCallback reports its outcome back to the caller.
 */
package com.lanrato.riversdk.core.resupply.plugin;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.PurchaseParams;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.callback.ResupplyDialogListener;
import com.lanrato.riversdk.core.resupply.callback.ResupplyListener;
import com.lanrato.riversdk.core.resupply.dao.ResupplyDao;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;
import com.lanrato.riversdk.core.resupply.util.ResupplyStoreHelper;
import com.lanrato.riversdk.core.resupply.task.DeliverTask;
import com.lanrato.riversdk.core.resupply.task.RetryDeliverTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * 负责补单数据的内存与数据库管理，补发队列调度以及重试逻辑
 * Resupply data cache manager
 * Provide following functions:
 * 1.Data cache : cache Order Info and Purchase Data in memory in order to use them quickly
 * 2.Redeliver : deliver tasks are queued and dispatched, failed tasks may be retried
 * 3.Sync data : When the data in memory changes, it will also change in the database.
 */
public class ResupplyPlugin {

    private static final String TAG = "ResupplyPlugin";

    /**
     * 最大重试次数 Max deliver times
     */
    private static final int MAX_RETRY_COUNT = 2;
    /**
     * 查询订单信息的数量
     */
    private static final int QUERY_LIMIT = 15;
    /**
     * 缓存数量的阈值 the max size of order info cache set is  TRIM_THRESHOLD
     */
    private static final int TRIM_THRESHOLD = 20;
    /**
     * 淘汰数量 The number of eliminations each time the order cache is evicted
     */
    private static final int EVICT_BATCH_SIZE = 10;

    /**
     * 补单数据库 resupply storage
     */
    private ResupplyDao store;

    /**
     * 补单任务队列
     */
    private final Deque<DeliverTask> deliverQueue = new LinkedBlockingDeque<>();
    /**
     * 运行中的任务
     */
    private final Queue<DeliverTask> runningTasks = new ConcurrentLinkedQueue<>();
    /**
     * orderInfo 缓存
     * sdkOrderId --> OrderInfo
     */
    private final Map<String, OrderInfo> orderInfoCache = new ConcurrentHashMap<String, OrderInfo>(32);
    /**
     * purchaseData 缓存
     * OrderId --> PurchaseData
     */
    private final Map<String, StorePurchaseData> purchaseDataCache = new ConcurrentHashMap<>();

    /**
     * 补单服务调用器
     */
    private PurchaseParams serverAction;

    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ResupplyPlugin instance;

    private ResupplyPlugin() {
    }

    public static ResupplyPlugin getInstance() {
        // The first check avoids locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ResupplyPlugin.class) {
                if (instance == null) {
                    instance = new ResupplyPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before the other methods: store and serverAction start null, and the DAO
     * calls and executeTask depend on them. A second call replaces the DAO and server action and
     * reloads both caches into the existing maps.
     */
    public void init(Context context, PurchaseParams serverAction) {
        LogHelper.d(TAG, "init context=" + context + " serverAction=" + serverAction);
        store = new ResupplyDao(context);
        this.serverAction = serverAction;
        // The order matters: purchase data is loaded first so redeliverPending has something to
        // scan, and order infos next so the status checks in clearConsumedOrders and
        // addDeliverTask can mostly be answered from memory.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadPurchaseData();
                loadOrderInfos();
                redeliverPending();
                // Nothing is dispatched here; queued tasks wait for addTask, addTaskBatch with
                // dispatch set, a confirmed enter-server dialog or a manual resupply.
                trimStoredCount();
            }
        });
    }

    /**
     * 获取数据库中所有purchase Data。并缓存到内存中
     * <p>
     * Fetches all purchase Data from the database. and cache them into the memory
     */
    private void loadPurchaseData() {
        if (store != null) {
            List<StorePurchaseData> onHoldData = store.getAllStorePurchaseData();
            if (onHoldData == null || onHoldData.size() == 0) {
                return;
            }
            for (StorePurchaseData data : onHoldData) {
                // Keyed by the store order id (getOrderId); if two rows share an id, the later row
                // in the list wins.
                purchaseDataCache.put(data.getOrderId(), data);
            }
        }
    }

    /**
     * 从数据库获取最多 QUERY_LIMIT 条Order Info. 并缓存到内存中
     * fetches Order Info from the database. and cache them into the memory
     */
    private void loadOrderInfos() {
        if (store != null) {
            // Only QUERY_LIMIT (15) orders are preloaded; any others are fetched lazily by
            // getOrderInfo when a purchase refers to them.
            List<OrderInfo> onHoldData = store.getOrderInfos(QUERY_LIMIT);
            if (onHoldData == null || onHoldData.size() == 0) {
                return;
            }
            for (OrderInfo orderInfo : onHoldData) {
                // Keyed by sdk order id, which is the value purchases carry as their developer
                // payload.
                orderInfoCache.put(orderInfo.getSdkOrderId(), orderInfo);
            }
        }
    }

    /**
     * 将内存中的purchase数据重新补发
     * <p>
     * Pass in the purchase data in memory
     */
    private void redeliverPending() {
        // Runs first so purchases whose order is finished and consumed are deleted from both maps
        // and the database before any task is built for them.
        clearConsumedOrders();
        if (purchaseDataCache.size() > 0) {
            // Iterating a ConcurrentHashMap tolerates the removals that clearConsumedOrders and
            // addDeliverTask make during the loop; addDeliverTask itself drops tasks already
            // queued and orders with status >= 1.
            for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
                addDeliverTask(entry.getValue());
            }
        }
    }

    /**
     * 状态为-1的订单数量超过阈值时，删除多余的部分
     */
    private void trimStoredCount() {
        // Example: 27 stored orders with status -1 give 27 - 20 = 7 rows passed to
        // deleteOrderInfos, leaving 20; which rows go is decided by the DAO.
        int allCount = (int) store.getOrdersCountByStatus(-1);
        if (allCount > TRIM_THRESHOLD) {
            store.deleteOrderInfos(-1, allCount - TRIM_THRESHOLD);
        }
    }

    /**
     * 调外部put接口时会触发的逻辑，主要是为了清除不完整的数据状态
     * The logic that is triggered when the external put interface is called, mainly to clear the incomplete data status
     */
    private void clearConsumedOrders() {
        // Just for fix the purchaseDataCache
        if (purchaseDataCache.size() == 0) {
            return;
        }
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData value = entry.getValue();
            // The developer payload holds the sdk order id, so it is the key for the order lookup;
            // getOrderInfo may read the database and add that row to orderInfoCache.
            String developerPayload = value.getDeveloperPayload();
            OrderInfo orderInfo = getOrderInfo(developerPayload);
            // 订单已完成且消耗状态为1时，清除订单信息和购买数据
            if (orderInfo != null && orderInfo.getStatus() >= 1 && value.getConsumeStatus() == 1) {
                // Deletes the order row by sdk order id and the purchase row by store order id, in
                // memory and in the database.
                removeOrderAndDataSync(developerPayload, entry.getKey());
            }
        }
    }


    /**
     * 将消耗单状态为未完成的加入到履约队列中
     * 并将这些单加入队列
     * Put the consumption status into a deliver queue
     */
    public List<OrderInfo> getUnfinishedOrderInfos() {
        // Only purchases whose order is already in orderInfoCache count; unlike
        // clearConsumedOrders this never falls back to the database, so an uncached order is
        // skipped.
        List<OrderInfo> unfinishedInfos = new ArrayList<>();
        List<StorePurchaseData> unfinishedDatas = new ArrayList<>();
        if (purchaseDataCache.size() == 0) {
            return unfinishedInfos;
        }
        for (Map.Entry<String, StorePurchaseData> entry : purchaseDataCache.entrySet()) {
            StorePurchaseData value = entry.getValue();
            String developerPayload = value.getDeveloperPayload();
            OrderInfo unfinishedInfo = orderInfoCache.get(developerPayload);
            // A status below 1 (for example -1 or 0) counts as unfinished. The returned list is
            // built synchronously, while the tasks are added later on the executor.
            if (unfinishedInfo != null && unfinishedInfo.getStatus() < 1) {
                unfinishedDatas.add(value);
                unfinishedInfos.add(unfinishedInfo);
            }
        }
        if (unfinishedDatas.size() > 0) {
            // These purchases came from purchaseDataCache, so unless they are removed meanwhile
            // addTaskBatch skips saving them, and its effect is redeliverPending followed by
            // dispatchTask.
            addTasks(unfinishedDatas);
        }
        return unfinishedInfos;
    }


    /**
     * 增加任务到任务队列队尾
     * 已在队列中或订单已完成的不会加入
     * <p>
     * Add Task To the tail of the Task Queue
     */
    private void addDeliverTask(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addDeliverTask storePurchaseData=" + storePurchaseData);

        if (storePurchaseData == null) {
            return;
        }

        OrderInfo orderInfo = null;

        // With a payload the order is looked up by it; without one, fixMissingDeveloperPayload
        // searches by product id and timestamp and, on a match, writes the sdk order id into
        // storePurchaseData, which is why the payload is read again afterwards.
        String developerPayload = storePurchaseData.getDeveloperPayload();
        String gpOrderId = storePurchaseData.getOrderId();
        // 如果没有DeveloperPayload，用timestamp, productId去查询是否有单号
        if (StringUtils.isNotEmpty(developerPayload)) {
            orderInfo = getOrderInfo(developerPayload);
        } else {
            orderInfo = fixMissingDeveloperPayload(storePurchaseData);
            developerPayload = storePurchaseData.getDeveloperPayload();
        }

        // The task is built even when orderInfo is null. deliverQueue.contains compares with
        // DeliverTask's equals, so what counts as a duplicate is decided by that class.
        DeliverTask deliverTask = new DeliverTask(storePurchaseData.getOrderId(), new ResupplyInfo(orderInfo, storePurchaseData));
        LogHelper.e(TAG, "deliverTask:" + StringUtils.toJsonString(deliverTask));
        // 判断单子是否已经在队列中
        if (deliverQueue.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask already in queue!!!");
            return;
        }

        // 判断单子状态是否已经完成
        if (orderInfo != null && orderInfo.getStatus() >= 1) {
            LogHelper.e(TAG, "order already deliver!!!");
            LogHelper.e(TAG, "resupplyInfo:" + StringUtils.toJsonString(deliverTask.getResupplyInfo()));
            // A finished order whose purchase is not consumed (consume status other than 1) stays
            // stored but is not queued; the records are deleted only when both are done.
            if (storePurchaseData.getConsumeStatus() == 1) {
                LogHelper.d(TAG, "clear invalid info!!!");
                removeOrderAndDataSync(developerPayload, gpOrderId);
            }
            return;
        }

        // 数据库中没有此购买数据则保存，否则更新其developerPayload
        if (ResupplyStoreHelper.loadPurchaseData(store, gpOrderId) == null) {
            // If the database has no row for this purchase it is saved to memory and database;
            // otherwise a known payload is written back, so a payload found by
            // fixMissingDeveloperPayload is persisted.
            saveStorePurchaseDataSync(storePurchaseData);
        } else if (StringUtils.isNotEmpty(developerPayload)) {
            bindDeveloperPayload(gpOrderId, developerPayload);
        }

        // offer appends to the tail; addResupplyTask uses offerFirst so a manual resupply runs
        // before these.
        deliverQueue.offer(deliverTask);
    }


    /**
     * 保存新的购买数据并进行补发
     * <p>
     * Save new purchase data and redeliver
     */
    public void addTask(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "addTask storePurchaseData=" + storePurchaseData);
        // The null check runs on the caller's thread; everything else runs on the executor.
        if (storePurchaseData == null) {
            return;
        }
        // 执行在补单的线程中
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A purchase already cached is ignored entirely, dispatch included, so repeating
                // the call for the same store order id does nothing.
                if (purchaseDataCache.containsKey(storePurchaseData.getOrderId())) {
                    return;
                }

                // Saving first puts the new purchase into purchaseDataCache, which
                // redeliverPending scans; every other pending purchase is queued again too.
                saveStorePurchaseDataSync(storePurchaseData);
                redeliverPending();
                dispatchTask();
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 在补单的线程中将未完成的订单加入补发
     */
    public void scheduleUnfinishedOrders() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The returned list is discarded; only the queuing and dispatching done as a side
                // effect matter here.
                getUnfinishedOrderInfos();
            }
        });
    }



    /**
     * add a list of purchase data to taskQueue and dispatch
     */
    public void addTasks(List<StorePurchaseData> storePurchaseDataList) {
        // 批量添加默认会执行补发
        addTaskBatch(storePurchaseDataList, true);
    }

    public void addTaskBatch(final List<StorePurchaseData> storePurchaseDataList, final boolean dispatch) {
        // With dispatch false the purchases are saved and queued but wait for a later
        // dispatchTask.
        LogHelper.d(TAG, "addTaskBatch storePurchaseDataList=" + storePurchaseDataList + " dispatch=" + (dispatch ? 1 : 0));
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Walks the list from last to first; the list is read on the executor thread, so
                // the caller must not change it after this call.
                for (int i = storePurchaseDataList.size() - 1; i >= 0; i--) {
                    StorePurchaseData storePurchaseData = storePurchaseDataList.get(i);
                    // A purchase already in purchaseDataCache is not saved again, but
                    // redeliverPending below still queues it if it is pending.
                    if (purchaseDataCache.containsKey(storePurchaseData.getOrderId())) {
                        continue;
                    }

                    saveStorePurchaseDataSync(storePurchaseData);
                }
                redeliverPending();
                if (dispatch) {
                    dispatchTask();
                }
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }


    /**
     * 存储Order 本地信息
     * 存内存的时候也会直接存到数据库
     * Store Order Info
     */
    public void saveOrderInfo(final OrderInfo orderInfo) {
        // A null orderInfo or an empty sdk order id is dropped later inside persistOrderInfo, on
        // the executor thread.
        LogHelper.d(TAG, "saveOrderInfo orderInfo=" + orderInfo);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                persistOrderInfo(orderInfo);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 1.存缓存(必要时收缩缓存)
     * 2.存到数据库
     */
    private void persistOrderInfo(OrderInfo orderInfo) {
        if (orderInfo == null || StringUtils.isEmpty(orderInfo.getSdkOrderId())) {
            return;
        }
        // Memory is updated before the database; putOrderInfoInMemory may evict status -1 entries
        // before inserting.
        putOrderInfoInMemory(orderInfo);
        ResupplyStoreHelper.putOrderInfo(store, orderInfo);
    }

    /**
     * 清除orderInfo
     * Remove OrderInfo
     */
    public void removeOrderInfo(final String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfo sdkOrderId=" + sdkOrderId);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                removeOrderInfoSync(sdkOrderId);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 从内存和数据库中清除orderInfo
     * Remove Order Info
     */
    private void removeOrderInfoSync(String sdkOrderId) {
        LogHelper.d(TAG, "removeOrderInfoSync sdkOrderId=" + sdkOrderId);
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }
        // Removes by sdk order id from the cache and then the database; an id not in the cache
        // leaves the map unchanged.
        orderInfoCache.remove(sdkOrderId);
        ResupplyStoreHelper.deleteOrderInfo(store, sdkOrderId);
    }

    /**
     * 设置OrderStatus 到内存中
     * put order status in memory
     */
    private void putOrderInfoInMemory(OrderInfo orderInfo) {
        LogHelper.d(TAG, "putOrderInfoInMemory orderInfo=" + orderInfo);
        if (orderInfo == null || StringUtils.isEmpty(orderInfo.getSdkOrderId())) {
            return;
        }
        // 当缓存容量达到阈值，则进行淘汰
        if (orderInfoCache.size() == TRIM_THRESHOLD) {
            // Eviction runs only when the size equals TRIM_THRESHOLD (20) exactly, checked outside
            // the lock. Example: 20 cached with 3 at status -1 gives 3 evicted, and the put then
            // leaves 18.
            synchronized (orderInfoCache) {
                evictOrderInfos();
            }
        }
        orderInfoCache.put(orderInfo.getSdkOrderId(), orderInfo);
    }

    /**
     * 淘汰订单list数据
     * 从排序后的列表末尾起，淘汰最多 EVICT_BATCH_SIZE 个状态为-1的订单
     */
    private void evictOrderInfos() {
        // Sorts a copy with OrderInfo's natural ordering (so OrderInfo must be Comparable), walks
        // from the end and removes status -1 entries until EVICT_BATCH_SIZE (10) are gone or the
        // list runs out; other statuses are never evicted.
        List<OrderInfo> removedList = new ArrayList<>();
        removedList.addAll(orderInfoCache.values());
        Collections.sort(removedList);
        int removeCount = 0;
        for (int i = removedList.size() - 1; i >= 0; i--) {
            if (removeCount == EVICT_BATCH_SIZE) {
                break;
            }
            OrderInfo value = removedList.get(i);
            if (value.getStatus() == -1) {
                orderInfoCache.remove(value.getSdkOrderId());
                removeCount++;
            }
        }

    }

    /**
     * Get OrderInfo
     *
     * @return the order info from memory or database, or null
     */
    public OrderInfo getOrderInfo(String sdkOrderId) {
        LogHelper.d(TAG, "getOrderInfo sdkOrderId=" + sdkOrderId);
        // A null or empty id returns null without touching the cache or the database.
        if (StringUtils.isEmpty(sdkOrderId)) {
            return null;
        }
        // A cache hit returns the shared in-memory object, which other methods change in place
        // through setStatus.
        if (orderInfoCache.get(sdkOrderId) != null) {
            return orderInfoCache.get(sdkOrderId);
        }
        // On a miss the database row is loaded and cached; putOrderInfoInMemory ignores a null
        // result, so ids the database lacks are queried again on every call.
        OrderInfo savedOrderInfo = ResupplyStoreHelper.loadOrderInfo(store, sdkOrderId);
        putOrderInfoInMemory(savedOrderInfo);
        return savedOrderInfo;
    }

    /**
     * Update order status
     */
    public void updateOrderStatus(final String sdkOrderId, final int status) {
        LogHelper.d(TAG, "updateOrderStatus sdkOrderId=" + sdkOrderId + " status=" + status);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateOrderStatusSync(sdkOrderId, status);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    private void updateOrderStatusSync(String sdkOrderId, int status) {
        if (StringUtils.isEmpty(sdkOrderId)) {
            return;
        }

        // Only statuses -1 through 2 are accepted; for example -100 from handleResupplySuccess, or
        // 3, is ignored and nothing is written.
        if (status < -1 || status > 2) {
            return;
        }

        // 修改内存
        if (orderInfoCache.get(sdkOrderId) != null) {
            // Updates the cached object in place; the database is written even when the order is
            // not cached.
            orderInfoCache.get(sdkOrderId).setStatus(status);
        }
        // 修改硬盘
        ResupplyStoreHelper.saveOrderState(store, sdkOrderId, status);
    }

    /**
     * Set DeveloperPayload for a purchase Data
     */
    public boolean ensureDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "setDeveloperPayload storePurchaseData=" + storePurchaseData);
        // Returns false for null or for a purchase that already has a payload; otherwise it
        // returns whether fixMissingDeveloperPayload found any order.
        if (storePurchaseData == null || StringUtils.isNotEmpty(storePurchaseData.getDeveloperPayload())) {
            return false;
        }

        OrderInfo orderInfo = fixMissingDeveloperPayload(storePurchaseData);
        return orderInfo != null;
    }

    /**
     * 根据productId和时间戳查找订单信息，补全缺失的developerPayload
     * fix missing developerPayload by looking up the order info with productId and timestamp
     */
    private OrderInfo fixMissingDeveloperPayload(StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "fixMissingDevPayload storePurchaseData=" + storePurchaseData);
        OrderInfo orderInfo = null;
        //该单没有developerPayload
        if (StringUtils.isEmpty(storePurchaseData.getDeveloperPayload())) {
            // The order search uses product id plus timestamp, falling back to the purchase time
            // when the timestamp is empty.
            String productId = storePurchaseData.getProductId();
            String timestamp = storePurchaseData.getTimestamp();
            // 没有时间戳时使用购买时间
            if (StringUtils.isEmpty(timestamp)) {
                timestamp = storePurchaseData.getPurchaseTime();
            }
            // 获取本地缓存补单信息
            orderInfo = ResupplyStoreHelper.findOrderInfo(store, productId, timestamp);
            // Only an order with a non-empty sdk id is applied; an order found with an empty id is
            // still returned, but no payload is set.
            if (orderInfo != null && !TextUtils.isEmpty(orderInfo.getSdkOrderId())) {
                //注意：这里的DeveloperPayload是sdk单号
                final String sdkOrderId = orderInfo.getSdkOrderId();
                // Only in-memory objects change here; addDeliverTask and addResupplyTask persist
                // the payload afterwards through bindDeveloperPayload, or save the whole purchase
                // if the database lacks it.
                storePurchaseData.setDeveloperPayload(sdkOrderId);
                putOrderInfoInMemory(orderInfo);

                // 同步更新内存缓存中的购买数据
                if (purchaseDataCache.containsValue(storePurchaseData)) {
                    // containsValue compares with StorePurchaseData's equals across all cached
                    // values; on a match, the entry under this purchase's store order id also gets
                    // the sdk id, covering a cached copy that is a different instance.
                    purchaseDataCache.get(storePurchaseData.getOrderId()).setDeveloperPayload(sdkOrderId);
                }
            }
        }
        return orderInfo;
    }

    /**
     * 为购买数据绑定developerPayload(sdk单号)，同步更新内存和数据库
     * Set DeveloperPayload for a purchase Data binding
     */
    public void bindDeveloperPayload(String gpOrderId, String sdkOrderId) {
        // Runs on the caller's thread, unlike most public methods; the database is updated even
        // when the purchase is not cached.
        if (purchaseDataCache.get(gpOrderId) != null) {
            purchaseDataCache.get(gpOrderId).setDeveloperPayload(sdkOrderId);
        }
        ResupplyStoreHelper.updateDeveloperPayload(store, gpOrderId, sdkOrderId);
    }


    /**
     * save the purchase data in memory and database
     *
     * @param storePurchaseData {@link StorePurchaseData}
     */
    public void saveStorePurchaseData(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "saveStorePurchaseData storePurchaseData=" + storePurchaseData);
        // 执行在补单的线程中
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                saveStorePurchaseDataSync(storePurchaseData);
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }

    private void saveStorePurchaseDataSync(StorePurchaseData storePurchaseData) {
        // A purchase without a store order id cannot be keyed, so it is dropped.
        if (storePurchaseData == null || StringUtils.isEmpty(storePurchaseData.getOrderId())) {
            return;
        }

        // Saving the same store order id again replaces the cached object; the database write goes
        // through ResupplyStoreHelper.
        purchaseDataCache.put(storePurchaseData.getOrderId(), storePurchaseData);
        ResupplyStoreHelper.savePurchaseData(store, storePurchaseData);
    }


    private void removeStorePurchaseDataSync(String gpOrderId) {
        LogHelper.d(TAG, "removeStorePurchaseDataSync googleOrderId=" + gpOrderId);
        if (StringUtils.isEmpty(gpOrderId)) {
            return;
        }
        purchaseDataCache.remove(gpOrderId);
        ResupplyStoreHelper.deletePurchaseData(store, gpOrderId);
    }

    /**
     * 更新单状态
     *
     * @param storePurchaseData {@link StorePurchaseData}
     */
    public void updateConsumeStatus(final StorePurchaseData storePurchaseData) {
        LogHelper.d(TAG, "updateConsumeStatus storePurchaseData=" + storePurchaseData);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusSync(storePurchaseData);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    private void updateConsumeStatusSync(StorePurchaseData storePurchaseData) {
        if (storePurchaseData == null || StringUtils.isEmpty(storePurchaseData.getOrderId())) {
            return;
        }
        // An unknown purchase is saved whole, including its consume status; for a known one only
        // the consume status is copied to the cached object and the database, and the argument's
        // other fields are ignored.
        StorePurchaseData storedPurchaseData = purchaseDataCache.get(storePurchaseData.getOrderId());
        if (storedPurchaseData == null) {
            saveStorePurchaseDataSync(storePurchaseData);
            return;
        }

        setConsumeStatusSync(storePurchaseData.getOrderId(), storePurchaseData.getConsumeStatus());

    }

    private void setConsumeStatusSync(String googleOrderId, int consumeStatus) {
        if (StringUtils.isEmpty(googleOrderId)) {
            return;
        }
        // 修改内存
        if (purchaseDataCache.get(googleOrderId) != null) {
            purchaseDataCache.get(googleOrderId).setConsumeStatus(consumeStatus);
        }
        // The database update runs whether or not the purchase is cached.
        ResupplyStoreHelper.updateConsumeStatus(store, googleOrderId, consumeStatus);
    }

    /**
     * 更新单状态
     *
     * @param storePurchaseDataList {@link StorePurchaseData}
     */
    public void updateConsumeStatusBatch(final List<StorePurchaseData> storePurchaseDataList) {
        LogHelper.d(TAG, "updateConsumeStatusBatch storePurchaseDataList=" + storePurchaseDataList);
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                updateConsumeStatusBatchSync(storePurchaseDataList);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    private void updateConsumeStatusBatchSync(List<StorePurchaseData> storePurchaseDataList) {
        if (storePurchaseDataList == null || storePurchaseDataList.size() == 0) {
            return;
        }

        for (StorePurchaseData storePurchaseData : storePurchaseDataList) {
            // Unlike updateConsumeStatusSync, purchases that are not cached are skipped rather
            // than saved.
            StorePurchaseData storedPurchaseData = purchaseDataCache.get(storePurchaseData.getOrderId());
            if (storedPurchaseData == null) {
                continue;
            }
            setConsumeStatusSync(storePurchaseData.getOrderId(), storePurchaseData.getConsumeStatus());
        }
    }

    /**
     * 移除订单信息和购买数据
     *
     * @param developerPayload developerPayload单号
     * @param googleOrderId    谷歌的单号
     */
    public void removeOrderAndPurData(final String developerPayload, final String googleOrderId) {
        LogHelper.d(TAG, "removeOrderAndPurData developerPayload=" + developerPayload + " gpOrderId=" + googleOrderId);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                removeOrderAndDataSync(developerPayload, googleOrderId);
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    private void removeOrderAndDataSync(String developerPayload, String googleOrderId) {
        LogHelper.d(TAG, "removeOrderAndDataSync developerPayload=" + developerPayload + " gpOrderId=" + googleOrderId);
        // developerPayload is used as the sdk order id; each removal is skipped on its own when
        // its id is empty.
        removeOrderInfoSync(developerPayload);
        removeStorePurchaseDataSync(googleOrderId);
    }

    public void handleEnterServer(final Activity activity) {
        // The empty check reads deliverQueue on the caller's thread; tasks are dispatched only
        // after the user confirms, through runPendingTasks on the executor.
        LogHelper.d(TAG, "handleEnterServer activity=" + activity);
        // 队列里没有需要补发的任务，直接返回
        if (hasNoPendingTasks()) {
            return;
        }

        // 弹出再次补发数据对话框
         ResupplyDialogs.showEnterServerConfirm(activity, new ResupplyDialogListener() {
             @Override
             public void onConfirm() {
                 runPendingTasks();
             }

             // Cancelling leaves every task in deliverQueue for a later dispatch.
             @Override
             public void onCancel() {
             }

             @Override
             public void onError(Exception e) {
                 e.printStackTrace();
             }
         });
    }

    private boolean hasNoPendingTasks() {
        return deliverQueue.isEmpty();
    }

    private void runPendingTasks() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dispatchTask();
            }
        });
    }

    private void dispatchTask() {
        LogHelper.d(TAG, "dispatchTask");
        LogHelper.e(TAG, "dispatchTask remain size:" + deliverQueue.size());
        // pollFirst removes the head before the running check, so a task found running is taken
        // off the queue and this dispatch stops.
        DeliverTask deliverTask = deliverQueue.pollFirst();
        if (deliverTask == null) {
            return;
        }

        if (runningTasks.contains(deliverTask)) {
            LogHelper.e(TAG, "DeliverTask is running!!!");
            LogHelper.e(TAG, "deliverTask:" + StringUtils.toJsonString(deliverTask));
            return;
        }

        // executeTask calls dispatchTask again when it finishes, which continues the drain.
        executeTask(deliverTask);
    }

    /**
     * 执行任务
     * 失败且需要重试时，在未达到最大重试次数前重新放回队尾。
     * 执行完后继续分发下一个任务。
     *
     * @param deliverTask deliverTask
     */
    private void executeTask(final DeliverTask deliverTask) {
        LogHelper.d(TAG, "reDeliver task=" + deliverTask);
        // Without a server action the task, already polled, is neither run nor requeued, and
        // dispatching stops.
        if (serverAction == null) {
            return;
        }

        // execute returns its result directly, so the task sits in runningTasks only while it runs
        // on this thread; dispatchTask checks that set to skip a task another thread is executing.
        runningTasks.add(deliverTask);
        final ResupplyResult resupplyResult = deliverTask.execute(serverAction);
        runningTasks.remove(deliverTask);

        if (!resupplyResult.isSuccess()) {
            // A failed task goes back to the tail only if it asks for a retry and
            // getResupplyTime() is below MAX_RETRY_COUNT (2): values 0 and 1 requeue it, 2 or more
            // drops it.
            if (deliverTask.isNeedRetry() && deliverTask.getResupplyTime() < MAX_RETRY_COUNT) {
                deliverQueue.offerLast(deliverTask);
            }
        } else {
            handleResupplySuccess(resupplyResult, deliverTask.getResupplyInfo());
        }

        // In this class only addResupplyTask sets a callback; it is handed to
        // TaskExecutor.postDelayed rather than run inline on the dispatching thread.
        if (deliverTask.getCallback() != null) {
            final ResupplyCallback callback = deliverTask.getCallback();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (resupplyResult.isSuccess()) {
                        callback.onResupplySuccess(resupplyResult.getData());
                    } else {
                        callback.onResupplyFailure(resupplyResult.getErrorMessage());
                    }
                }
            };
            TaskExecutor.getInstance().postDelayed(runnable);
        }


        // Recursion drains the rest of the queue; a failed task requeued at the tail is retried
        // after the tasks ahead of it.
        dispatchTask();
    }

    /**
     * 执行补发成功的后续逻辑
     * 1. 根据返回结果更新OrderInfo状态
     * 2. 已消耗且订单已完成时移除订单信息和购买数据，否则更新订单状态
     *
     * @param resupplyResult 请求的返回值
     * @param resupplyInfo   补单信息
     */
    private void handleResupplySuccess(ResupplyResult resupplyResult, ResupplyInfo resupplyInfo) {
        LogHelper.d(TAG, "resupplySuccess serverResult=" + resupplyResult + " resupplyInfo=" + resupplyInfo);
        // Nothing happens when the task has no purchase data.
        if (resupplyInfo != null && resupplyInfo.getStorePurchaseData() != null) {
            // updateOrderByResult changes the OrderInfo held by the task, which may be the same
            // object that sits in orderInfoCache.
            updateOrderByResult(resupplyResult, resupplyInfo.getOrderInfo());
            // -100 marks a missing OrderInfo; it never satisfies the removal check, and
            // updateOrderStatusSync rejects it, so a missing order leads to no change.
            int orderStatus = resupplyInfo.getOrderInfo()==null?
                    -100:
                    resupplyInfo.getOrderInfo().getStatus();
            StorePurchaseData storePurchaseData = resupplyInfo.getStorePurchaseData();
            // Example: code 1 sets status 1; with consume status 1 both records are deleted, with
            // consume status 0 status 1 is saved and the purchase stays stored.
            if (storePurchaseData.getConsumeStatus()==1
                    && orderStatus >= 1) {
                removeOrderAndDataSync(storePurchaseData.getDeveloperPayload(), storePurchaseData.getOrderId());
            } else {
                updateOrderStatusSync(storePurchaseData.getDeveloperPayload(), orderStatus);
            }

        }
    }

    /**
     * 根据返回码更新本地orderInfo状态
     * 1 → 1
     * 10001 → 0
     * 20060 → 2
     * 其余返回码保持原状态
     *
     * @param resupplyResult 补发请求的返回结果
     * @param orderInfo 单子
     */
    private void updateOrderByResult(ResupplyResult resupplyResult, OrderInfo orderInfo) {
        if (orderInfo != null) {
            int errorCode = resupplyResult.getCode();
            // Example: code 20060 sets status 2, which every status check in this class treats as
            // finished (>= 1); code 10001 sets 0, which getUnfinishedOrderInfos still treats as
            // unfinished.
            switch (errorCode) {
                case 1:
                    // 正常补单成功
                    orderInfo.setStatus(1);
                    break;
                case 10001:
                    orderInfo.setStatus(0);
                    break;
                case 20060:
                    orderInfo.setStatus(2);
                    break;
                default:
                    // 保持原状态
            }
        }
    }

    /**
     * 开始补单操作。
     *
     * @param context              Activity
     * @param purchaseData         需要补发的购买数据
     * @param serverAction         补单服务调用器，为空时沿用原来的
     * @param contactServiceAction 補單結果回調
     */
    public void showResupplyDialog(final Activity context, final StorePurchaseData purchaseData,
                                       final PurchaseParams serverAction,
                                       final ResupplyListener<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showResupplyDialog activity=" + context + " storePurchaseData=" + purchaseData + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction);
        // A non-null serverAction replaces the shared one used by every later executeTask, not
        // only this purchase's task.
        if (serverAction != null) {
            this.serverAction = serverAction;
        }

        // purchaseData为空，直接回调取消
        if (purchaseData == null) {
            if (contactServiceAction != null) {
                contactServiceAction.onResupplyCancel();
            }
            return;
        }

        // 否则弹出询问框，是否补发
        ResupplyDialogs.showResupplyConfirm(context, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                // Confirming queues a RetryDeliverTask at the head of the queue; its outcome
                // reaches contactServiceAction through ResupplyTaskCallback.
                addResupplyTask(context, purchaseData, contactServiceAction);
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                // A dialog error is reported as a failure with the exception's message, and no
                // delivery is attempted.
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * 获取订单信息,放入队首，立即补发一次。并设置回调
     */
    private void addResupplyTask(
            final Activity context, final StorePurchaseData storePurchaseData,
            final ResupplyListener<JSONObject> callback) {
        LogHelper.d(TAG, "addResupplyTask activity=" + context + " storePurchaseData=" + storePurchaseData + " contactServiceAction=" + callback);


        // Only a weak reference to the Activity is held by the task; if it has been cleared when a
        // failure arrives, the listener gets a cancel instead of a dialog.
        final WeakReference<Activity> contextRef = new WeakReference<>(context);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 获取单号，单数据
                String developerPayload = storePurchaseData.getDeveloperPayload();
                String gpOrderId = storePurchaseData.getOrderId();

                OrderInfo orderInfo = null;
                if (TextUtils.isEmpty(developerPayload)) {
                    // 没有developerPayload，根据ProductId和时间戳查询订单信息
                    orderInfo = fixMissingDeveloperPayload(storePurchaseData);
                    developerPayload = storePurchaseData.getDeveloperPayload();
                } else {
                    // 从内存或数据库获取订单信息
                    orderInfo = getOrderInfo(storePurchaseData.getDeveloperPayload());
                }

                // Same save-or-bind step as in addDeliverTask, but this path skips the duplicate
                // and finished-order checks, so the purchase is always queued.
                if (ResupplyStoreHelper.loadPurchaseData(store, gpOrderId) == null) {
                    saveStorePurchaseDataSync(storePurchaseData);
                } else if (StringUtils.isNotEmpty(developerPayload)) {
                    bindDeveloperPayload(gpOrderId, developerPayload);
                }

                DeliverTask deliverTask = new RetryDeliverTask(
                        storePurchaseData.getOrderId(),
                        new ResupplyInfo(orderInfo, storePurchaseData));
                deliverTask.setCallback(new ResupplyTaskCallback(contextRef, callback));
                // offerFirst puts this task ahead of queued background tasks, so the dispatchTask
                // right after it picks this task first.
                deliverQueue.offerFirst(deliverTask);
                dispatchTask();
            }
        };
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * 弹出提示窗口
     * 补单失败时弹出的窗口
     */
    private void showRemindDialog(
            Activity activity, final String originCause,
            final ResupplyListener<JSONObject> contactServiceAction) {
        LogHelper.d(TAG, "showRemindDialog activity=" + activity + " originalError=" + originCause + " contactServiceAction=" + contactServiceAction);
        // Confirm asks the listener to contact service, cancel reports a cancel, and a dialog
        // error forwards the original delivery error rather than the dialog's exception.
        ResupplyDialogs.showRemindConfirm(activity, new ResupplyDialogListener() {
            @Override
            public void onConfirm() {
                // 联系客服
                if (contactServiceAction != null) {
                    contactServiceAction.onContactService();
                }
            }

            @Override
            public void onCancel() {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyCancel();
                }
            }

            @Override
            public void onError(Exception e) {
                if (contactServiceAction != null) {
                    contactServiceAction.onResupplyFailure(originCause);
                }
            }

        });
    }



    /**
     * 补单任务返回结果的回调
     */
    private class ResupplyTaskCallback implements ResupplyCallback<JSONObject> {
        /**
         * May be null; every forwarding method checks it before use.
         */
        private ResupplyListener<JSONObject> listener;
        private WeakReference<Activity> contextRef;


        public ResupplyTaskCallback(WeakReference<Activity> contextRef, ResupplyListener<JSONObject> listener) {
            this.listener = listener;
            this.contextRef = contextRef;
        }

        @Override
        public void onResupplySuccess(JSONObject object) {
            if (listener != null) {
                listener.onResupplySuccess(object);
            }
        }


        @Override
        public void onResupplyFailure(String originalError) {
            // A failure shows the remind dialog while the Activity is still reachable; otherwise
            // it is reported to the listener as a cancel, not a failure.
            if (contextRef.get() != null) {
                showRemindDialog(contextRef.get(), originalError, listener);
            } else {
                onResupplyCancel();
            }
        }

        @Override
        public void onResupplyCancel() {
            if (listener != null) {
                listener.onResupplyCancel();
            }
        }
    }
}

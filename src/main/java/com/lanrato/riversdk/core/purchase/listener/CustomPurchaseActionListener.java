/*
 * Receives stage callbacks from the Google Play purchase flow and turns them into tracking events
 * and updates to the resupply store. Every stage start, and most stage ends, post a
 * "custom_sdk_func" event through trackStage; some ends post only when the code is 1. Failures go
 * through reportFailure, which runs the callback dispatcher and then tracks the status and error
 * values read back from the result. The fields are shared across calls: orderInfo is set by
 * getOrderIdEnd and pendingPurchase by inAppPurchaseEnd. consumeEnd, deliverStart and deliverEnd
 * act on the current purchase only when those earlier callbacks have already run.
 */
package com.lanrato.riversdk.core.purchase.listener;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.callback.purchase.result.PurchaseCallbackResult;
import com.lanrato.riversdk.core.purchase.action.callback.PurchaseCallbackDispatcher;
import com.lanrato.riversdk.core.purchase.flow.PurchaseStoreConfig;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.UnconsumedPurchase;
import com.lanrato.riversdk.core.resupply.plugin.ResupplyPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Google计费自定义
 * <p/>
 * 计费流程监听类
 */
public class CustomPurchaseActionListener extends PurchaseActionListener {
	private static final String TAG = "CPActionListener";

	private Context context;
	private PlatformInfo.Platform platform;
	private PurchaseInfo purchaseInfo;
	private PurchaseCallbackDispatcher callbackDispatcher;

	//保存订单信息
	private OrderInfo orderInfo;
	//保存购买的商品信息
	private StorePurchaseData pendingPurchase;

	public CustomPurchaseActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
		this.context = context;
		this.platform = platform;
		this.purchaseInfo = purchaseInfo;

		// Created once and reused by every reportFailure call.
		callbackDispatcher = new PurchaseCallbackDispatcher(context, null);
	}

	@Override
	public void initStart(PurchaseInfo purchaseInfo) {
		LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" + purchaseInfo);

		// Kept so that later trackStage and reportFailure calls send the most recent purchase
		// info.
		this.purchaseInfo = purchaseInfo;
		//初始化开始，发数据
		trackStage("init_start");
		//每次初始化时都去执行一下补发流程
		ResupplyPlugin.getInstance().scheduleUnfinishedOrders();
	}

	@Override
	public void initEnd(int code, String message, PurchaseInfo purchaseInfo) {
		LogHelper.d("CustomPurchaseActionListener", "initEnd code=" + code + " msg=" + message + " purchaseInfo=" + purchaseInfo);
		this.purchaseInfo = purchaseInfo;

		// Only code 1 counts as success; any other code is neither tracked nor reported here.
		if(code == 1) {
			trackStage("init_end");
		}
	}

	@Override
	public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
		LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" + purchaseInfo);
		this.purchaseInfo = purchaseInfo;

		trackStage("query_purchase_start");
	}

	@Override
	public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
		LogHelper.d("CustomPurchaseActionListener", "queryPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseDatas=" + storePurchaseDatas);

		trackStage("query_purchase_end");
		// A failed query is reported, but processing continues, so any purchases that were
		// returned still go to resupply.
		if(code != 1) {
			reportFailure(code, msg, "query_purchase_end");
		}

		//去除掉其中的默认保留商品
		if(storePurchaseDatas == null || storePurchaseDatas.size() <= 0) {
			return;
		}

		List<StorePurchaseData> tasks = new ArrayList<StorePurchaseData>();
		// When reservedId is null, String.equals never matches, so nothing is removed.
		String reservedId = PurchaseStoreConfig.getPreRegisterProductId(context);

		//处理其中默认保留商品
		for(int i = storePurchaseDatas.size() - 1; i >= 0; i--) {
			// The loop walks backwards so that remove(i) never shifts an index not yet visited.
			// For example, [A, R, R] with R reserved: i=2 removes R, i=1 removes R, and i=0 keeps
			// A. The caller's list is changed in place.
			if(storePurchaseDatas.get(i).getProductId().equals(reservedId)) {
				storePurchaseDatas.remove(i);
			}
		}

		tasks.addAll(storePurchaseDatas);
		if(tasks.size() > 0) {
			ResupplyPlugin.getInstance().addTasks(tasks);
		}
	}

	@Override
	public void queryProductStart(PurchaseInfo purchaseInfo) {
		LogHelper.d("CustomPurchaseActionListener", "queryProductStart purchaseInfo=" + purchaseInfo);
		this.purchaseInfo = purchaseInfo;

		trackStage("query_product_start");
	}

	@Override
	public void queryProductEnd(int code, String msg, PurchaseProductDetails productDetails) {
		LogHelper.d("CustomPurchaseActionListener", "queryProductEnd code=" + code + " msg=" + msg + " productDetails=" + productDetails);

		if(code == 1) {
			trackStage("query_product_end");
		}
	}

	@Override
	public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
		LogHelper.d("CustomPurchaseActionListener", "getOrderIdStart purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails);
		trackStage("get_orderid_start");
	}

	@Override
	public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
		LogHelper.d("CustomPurchaseActionListener", "getOrderIdEnd code=" + code + " msg=" + msg + " orderInfo=" + orderInfo);
		// Overwritten even on failure or with null, so later stages see whatever the last order
		// fetch returned.
		this.orderInfo = orderInfo;

		if(code == 1) {
			trackStage("get_orderid_end");
		}

		//存储订单
		if(orderInfo != null) {
			// The order is saved whenever one exists, whatever the code, so resupply can find it
			// later.
			ResupplyPlugin.getInstance().saveOrderInfo(orderInfo);
		}
	}

	@Override
	public void inAppPurchaseStart(OrderInfo orderInfo) {
		LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseStart orderInfo=" + orderInfo);

		trackStage("inapp_purchase_start");
	}

	@Override
	public void inAppPurchaseEnd(int code, String msg, StorePurchaseData storePurchaseData) {
		LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseData=" + storePurchaseData);
		// Recorded regardless of code (possibly null). consumeEnd, deliverStart and
		// resupplyPurchase all compare against or update this value.
		this.pendingPurchase = storePurchaseData;

		if(code == 1) {
			trackStage("inapp_purchase_end");
			//保存购买的商品信息
			if(storePurchaseData != null) {
				// Only a successful purchase is stored for resupply.
				ResupplyPlugin.getInstance().saveStorePurchaseData(storePurchaseData);
			}
		}
	}

	@Override
	public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
		LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseDatas=" + storePurchaseDatas);

		trackStage("consume_start");
	}

	@Override
	public void consumeEnd(int code, String msg, List<StorePurchaseData> consumeList, Map<StorePurchaseData, UnconsumedPurchase> unConsumeMap) {
		LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + code + " msg=" + msg + " consumeList=" + consumeList +
				" unConsumeMap=" + unConsumeMap);

		trackStage("consume_end");
		if(code != 1) {
			// A failed consume is reported and returns at once, so no consume status is updated.
			reportFailure(code, msg, "consume_end");
			return;
		}

		//更新消耗状态
		if(consumeList != null && consumeList.contains(pendingPurchase)) {
			// Status 1 is what resupplyPurchase later checks before deleting the stored records.
			pendingPurchase.setConsumeStatus(1);//消耗成功
			//更新单个订单
			ResupplyPlugin.getInstance().updateConsumeStatus(pendingPurchase);
		} else {
			// When the current purchase is not in the consumed list, the whole list, possibly
			// null, is updated in one batch.
			ResupplyPlugin.getInstance().updateConsumeStatusBatch(consumeList);
		}

		if(unConsumeMap != null && unConsumeMap.size() != 0) {
			// Looks only for the current purchase among the unconsumed entries; other failed items
			// are not reported here.
			Iterator<StorePurchaseData> iterator = unConsumeMap.keySet().iterator();
			StorePurchaseData key;
			UnconsumedPurchase upc;
			while(iterator.hasNext()) {
				key = iterator.next();
				upc = unConsumeMap.get(key);
				//当前商品消耗失败，上报
				if(key.equals(pendingPurchase) && upc != null) {
					reportFailure(upc.getCode(), upc.getMessage(), "consume_end");
					// Stops after the first match, so at most one failure report is made per
					// consumeEnd.
					break;
				}
			}
		}
	}

	@Override
	public void deliverStart(List<StorePurchaseData> originalPurchases) {
		LogHelper.d("CustomPurchaseActionListener", "deliverStart originalPurchases=" + originalPurchases);

		trackStage("deliver_start");
		if(pendingPurchase != null) {
			//查找到当前发送的商品，将其中透传字段补上
			if(originalPurchases.contains(pendingPurchase) &&
					StringUtils.isEmpty(pendingPurchase.getDeveloperPayload())) {
				// The SDK order id from getOrderIdEnd is preferred as the payload; without it,
				// ResupplyPlugin is asked to supply one.
				if(orderInfo != null && StringUtils.isNotEmpty(orderInfo.getSdkOrderId())) {
					pendingPurchase.setDeveloperPayload(orderInfo.getSdkOrderId());
				} else {
					ResupplyPlugin.getInstance().ensureDeveloperPayload(pendingPurchase);
				}
			}
		}
	}

	@Override
	public void deliverEnd(int code, String msg, List<StorePurchaseData> successPurchases, List<StorePurchaseData> failedPurchases) {
		LogHelper.d("CustomPurchaseActionListener", "deliverEnd code=" + code + " msg=" + msg + " successPurchases=" + successPurchases +
				" failedPurchases=" + failedPurchases);

		// Code 20050 counts as reaching the deliver end and is also reported as a failure;
		// updateOrderStatus later maps it to order status 0.
		if(code == 1 || code == 20050) {
			trackStage("deliver_end");
		}

		if(code == 20050) {
			reportFailure(code, msg, "deliver_end");
		}
		// 更新订单、商品状态
		resupplyPurchase(code);
	}

	@Override
	public void resupplyStart(StorePurchaseData originalPurchase) {
		LogHelper.d("CustomPurchaseActionListener", "resupplyStart originalPurchases=" + originalPurchase);

		trackStage("resupply_start");
	}

	@Override
	public void resupplyEnd(int code, String msg, StorePurchaseData storePurchase) {
		LogHelper.d("CustomPurchaseActionListener", "resupplyEnd code=" + code + " msg=" + msg + " storePurchases=" + storePurchase);

		if(code == 1) {
			trackStage("resupply_end");
		}
	}

	/**
	 * 根据发货结果，更新订单与商品状态
	 */
	private void resupplyPurchase(int deliverCode) {
		// Without a purchase from inAppPurchaseEnd there is no record to update.
		if(pendingPurchase == null) {
			return;
		}

		// 更新订单状态
		updateOrderStatus(deliverCode);

		// 更新订单与商品状态结果(orderInfo为空时状态记为-100)
		int orderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
		// Records are removed only when the purchase is consumed and the order status is at least
		// 1. For example, consumed with deliver code 1 gives status 1 and code 20051 gives status
		// 2, so both are removed. Code 20050 gives status 0, and a missing orderInfo gives -100,
		// so both keep the records with that status.
		if(pendingPurchase.getConsumeStatus() == 1 && orderStatus >= 1){
			// 已消耗，已发货成功则删除
			ResupplyPlugin.getInstance().removeOrderAndPurData(pendingPurchase.getDeveloperPayload(),
					pendingPurchase.getOrderId());
		} else {
			// 未消耗或未发货，则更新订单状态
			ResupplyPlugin.getInstance().updateOrderStatus(pendingPurchase.getDeveloperPayload(),
					orderStatus);
		}
	}

	/**
	 * 根据发货结果，更新订单状态
	 */
	private void updateOrderStatus(int deliverCode){
		// Without an order from getOrderIdEnd there is nothing to map.
		if(orderInfo == null){
			return;
		}

		// Any deliver code other than 1, 20051 or 20050 leaves the existing order status
		// unchanged.
		switch(deliverCode){
			case 1:
				orderInfo.setStatus(1);
				break;
			case 20051:
				orderInfo.setStatus(2);
				break;
			case 20050:
				orderInfo.setStatus(0);
				break;
		}

	}

	private void trackStage(String stage) {
		// The event carries the purchase params plus the stage name and both order ids. An empty
		// string stands for an order or store purchase that has not arrived yet.
		Map<String, Object> map = new HashMap<String, Object>();
		TrackEventHandler.addPurchaseParams(purchaseInfo, map);
		map.put("type", "google");
		map.put("stage", stage);
		String sdkOrderId = orderInfo == null ? "" : orderInfo.getSdkOrderId();
		map.put("sdkOrderId", sdkOrderId);
		String gpOrderId = pendingPurchase == null ? "" : pendingPurchase.getOrderId();
		map.put("coOrderId", gpOrderId);
		RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "store", map);
	}

	private void reportFailure(int code, String msg, String stage) {
		Map<String, String> params = new HashMap<String, String>(8);
		params.put("msg", msg);

		PurchaseCallbackResult result = new PurchaseCallbackResult();
		// The platform name comes from the "RiverSDK.Store" metadata entry, not from the platform
		// field.
		String storePlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store");
		result.setPlatform(storePlatform);
		result.setPurchaseInfo(purchaseInfo);
		result.setStatusCode(code);
		result.setParams(params);

		// The status and error values are read back from the result after dispatch, so whatever
		// the dispatcher leaves there is what gets tracked.
		callbackDispatcher.dispatch(result);

		int statusCode = result.getStatusCode();
		String errorCode = result.getParams().get("errorCode");
		String errorMsg = result.getParams().get("errorMsg");

		trackFailureEvent(String.valueOf(statusCode), errorCode, errorMsg, stage);
	}

	private void trackFailureEvent(String code, String errorCode, String errorMsg, String stage) {
		// Sent with the same two order ids as trackStage, so failure and stage events can be
		// matched by order.
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("statusCode", code);
		params.put("errorCode", errorCode);
		params.put("msg", errorMsg);
		params.put("stage", stage);
		String sdkOrderId = orderInfo == null ? "" : orderInfo.getSdkOrderId();
		params.put("sdkOrderId", sdkOrderId);
		String gpOrderId = pendingPurchase == null ? "" : pendingPurchase.getOrderId();
		params.put("coOrderId", gpOrderId);

		RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
	}
}

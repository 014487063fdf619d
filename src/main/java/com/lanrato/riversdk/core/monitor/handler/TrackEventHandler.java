/*
 * Turns SDK actions into an event name plus a parameter map, sends the map to each configured
 * analytics platform, marks the name as reported in EventDao and notifies the registered
 * listeners. Most typed methods go through trackEvent(eventName, key, values), which copies the
 * map and adds the key under "action" before reporting. Report-once events check EventDao first.
 * withAnalytics reuses the same reporting path but targets one platform.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ServerInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 将打点事件转成事件名和参数，上报到各数据统计平台并通知监听者
 */
public class TrackEventHandler implements IEventHandler {
    private static final String TAG = "TrackEventHandler";

    /**
     * Event-name groups: most typed calls share one of these names and are told apart by their
     * action parameter.
     */
    private static final String EVENT_FUNC = "custom_sdk_func";
    private static final String EVENT_STATISTICS = "custom_sdk_statistics";
    private static final String EVENT_APM = "custom_sdk_apm";
    private static final String EVENT_UI = "custom_sdk_ui";
    /**
     * These names are reported directly without an action; the active-days name gets the day count
     * appended.
     */
    private static final String EVENT_FIRST_PURCHASE = "custom_first_purchase";
    private static final String EVENT_ONE_DOLLAR = "custom_one_dollar";
    private static final String EVENT_ACTIVE_DAYS = "custom_active_days_";
    /** trackEvent(eventName, key, ...)中key的参数名 */
    private static final String KEY_ACTION = "action";
    /**
     * Parameter name for the single value in the string overloads.
     */
    private static final String KEY_VALUE = "value";

    private final Context mContext;
    /**
     * Platforms that receive every default report; the given list is kept as is, not copied.
     */
    private final List<IRiverDataAnalytics> mAnalyticsList;
    /**
     * Copy-on-write, so listeners can register while a report is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<ITrackEventListener> mListeners = new CopyOnWriteArrayList<>();

    public TrackEventHandler(Context context, List<IRiverDataAnalytics> analyticsList) {
        mContext = context;
        // A null list becomes empty, so report can loop over it without a null check.
        mAnalyticsList = analyticsList == null ? new ArrayList<IRiverDataAnalytics>() : analyticsList;
    }

    /**
     * 添加订单相关参数
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> params) {
        // Does nothing when either argument is null.
        if (purchaseInfo == null || params == null) {
            return;
        }
        // Existing keys with these names in params are overwritten.
        params.put("productId", purchaseInfo.getProductId());
        params.put("cpOrderId", purchaseInfo.getCpOrderId());
        params.put("serverId", purchaseInfo.getServerId());
        params.put("roleId", purchaseInfo.getRoleId());
        params.put("roleLevel", purchaseInfo.getRoleLevel());
    }

    /**
     * Builds a map from alternating key and value arguments, e.g. params("url", u, "errorCode", 5)
     * gives {url=u, errorCode=5}.
     */
    private static Map<String, Object> params(Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        // The i + 1 bound ignores an odd trailing argument; a non-String key would throw
        // ClassCastException at the cast.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static Map<String, Object> purchaseParams(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform) {
        Map<String, Object> params = new HashMap<>();
        // The platform key appears only when a platform is given; callers that pass null get the
        // order fields alone.
        if (platform != null) {
            params.put("platform", platform.toString());
        }
        addPurchaseParams(purchaseInfo, params);
        return params;
    }

    private static Map<String, Object> serverParams(ServerInfo serverInfo) {
        Map<String, Object> params = new HashMap<>();
        // A null server gives an empty map rather than null, so callers can still add error fields
        // to it.
        if (serverInfo != null) {
            params.put("serverId", serverInfo.getServerId());
            params.put("roleId", serverInfo.getRoleId());
            params.put("roleName", serverInfo.getRoleName());
        }
        return params;
    }

    private void report(List<IRiverDataAnalytics> analyticsList, String eventName, Map<String, Object> values) {
        // Logs the full parameter map, including any order or error fields.
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + " values=" + values);
        for (IRiverDataAnalytics analytics : analyticsList) {
            // Null entries in the platform list are skipped.
            if (analytics != null) {
                analytics.trackEvent(eventName, values);
            }
        }
        // The name is marked as reported after the platform loop and before the listeners run; an
        // exception from a platform stops both steps.
        EventDao.getInstance().saveReportedEvent(mContext, eventName);
        for (ITrackEventListener listener : mListeners) {
            // Listeners get the same map instance the platforms got, so a change made by one
            // listener is seen by the next.
            listener.onTrackEvent(eventName, values);
        }
    }

    private void report(String eventName, Map<String, Object> values) {
        report(mAnalyticsList, eventName, values);
    }

    @Override
    public boolean hasReportedEvent(String eventName) {
        return EventDao.getInstance().isEventReported(mContext, eventName);
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Override
    public ICustomEventHandler withAnalytics(final IRiverDataAnalytics analytics) {
        return new ICustomEventHandler() {
            @Override
            public void trackEvent(String eventName, Map<String, Object> values) {
                // Copies values, which must not be null because the HashMap copy constructor
                // throws on null. A single-platform report still sets the reported flag and
                // notifies all listeners.
                report(Collections.singletonList(analytics), eventName, new HashMap<>(values));
            }
        };
    }

    @Override
    public void trackEvent(String eventName, String key, String value) {
        // Wraps the string as {value=value} and then adds the action, e.g. ("custom_sdk_func",
        // "x", "1") reports {value=1, action=x} under custom_sdk_func.
        trackEvent(eventName, key, params(KEY_VALUE, value));
    }

    @Override
    public void trackEvent(String eventName, String key, Map<String, Object> values) {
        // Copying leaves the caller's map unchanged when the action is added.
        Map<String, Object> params = values == null ? new HashMap<String, Object>() : new HashMap<>(values);
        // The action overwrites any "action" key already present in values.
        params.put(KEY_ACTION, key);
        report(eventName, params);
    }

    @Override
    public void trackEvent(String key, String value) {
        // Here the key itself is the event name, and no action parameter is added.
        report(key, params(KEY_VALUE, value));
    }

    @Override
    public void trackEvent(String key, Map<String, Object> values) {
        // Null values report an empty map.
        report(key, values == null ? new HashMap<String, Object>() : new HashMap<>(values));
    }

    @Override
    public void trackNetErrorEvent(String url, String errorCode, String duration, String errorDesc) {
        trackEvent(EVENT_APM, "net_error", params("url", url, "errorCode", errorCode, "duration", duration, "errorDesc", errorDesc));
    }

    @Override
    public void trackGameEvent(String page, String element, String extra) {
        // page becomes the event name, element the action and extra the value, giving
        // {value=extra, action=element}.
        trackEvent(page, element, extra);
    }

    @Override
    public void trackSDKInit() {
        // params() with no arguments gives an empty map, so only the action is sent.
        trackEvent(EVENT_STATISTICS, "sdk_init", params());
    }

    @Override
    public void trackShowPrivacy() {
        trackEvent(EVENT_STATISTICS, "show_privacy", params());
    }

    @Override
    public void trackCallLogin(String loginMethod) {
        trackEvent(EVENT_FUNC, "call_login", params("loginMethod", loginMethod));
    }

    @Override
    public void trackLoginCallback(String result) {
        trackEvent(EVENT_FUNC, "login_callback", params("result", result));
    }

    @Override
    public void trackCallBind(String bindMethod) {
        trackEvent(EVENT_FUNC, "call_bind", params("bindMethod", bindMethod));
    }

    @Override
    public void trackBindCallback(String result) {
        trackEvent(EVENT_FUNC, "bind_callback", params("result", result));
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        trackEvent(EVENT_FUNC, "call_purchase", purchaseParams(purchaseInfo, null));
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String paymentType) {
        // paymentType is a plain string here, so it is added under its own key and no platform key
        // is set.
        Map<String, Object> params = purchaseParams(purchaseInfo, null);
        params.put("paymentType", paymentType);
        trackEvent(EVENT_FUNC, "concrete_purchase", params);
    }

    @Override
    public void trackAddServer(ServerInfo serverInfo) {
        trackEvent(EVENT_FUNC, "add_server", serverParams(serverInfo));
    }

    @Override
    public void trackAddServerFailed(ServerInfo serverInfo, int errorCode, String errorMsg) {
        Map<String, Object> params = serverParams(serverInfo);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        trackEvent(EVENT_FUNC, "add_server_failed", params);
    }

    @Override
    public void trackShare(SocialType socialType, String result) {
        // String.valueOf turns a null social type into "null" instead of throwing.
        trackEvent(EVENT_FUNC, "share", params("socialType", String.valueOf(socialType), "result", result));
    }

    @Override
    public void trackInvite(SocialType socialType, String result) {
        trackEvent(EVENT_FUNC, "invite", params("socialType", String.valueOf(socialType), "result", result));
    }

    @Override
    public void trackUserCenter(String afterAction) {
        trackEvent(EVENT_FUNC, "user_center", params("afterAction", afterAction));
    }

    @Override
    public void trackPlayTime() {
        // Reads the play id from the monitor singleton at call time.
        trackEvent(EVENT_STATISTICS, "play_time", params("playId", RiverDataMonitor.getInstance().getPlayId()));
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> netWorkInfo) {
        trackEvent(EVENT_APM, "network_load_time", netWorkInfo);
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> webParams) {
        trackEvent(EVENT_APM, "web_load_time", webParams);
    }

    @Override
    public void trackWebLoadError(String url, String errorMsg, int errorCode) {
        trackEvent(EVENT_APM, "web_load_error", params("url", url, "errorMsg", errorMsg, "errorCode", errorCode));
    }

    @Override
    public void trackUIShow(Object ui) {
        // Reports the fully qualified class name of the UI object, or null.
        trackEvent(EVENT_UI, "ui_show", params("name", ui == null ? null : ui.getClass().getName()));
    }

    @Override
    public void trackViewClick(Object source, View target) {
        // viewId is the view's int id, boxed into the map.
        trackEvent(EVENT_UI, "view_click", params("name", source == null ? null : source.getClass().getName(),
                "viewId", target == null ? null : target.getId()));
    }

    @Override
    public void trackSDKRegister(UserType userType) {
        trackEvent(EVENT_FUNC, "register", params("userType", String.valueOf(userType)));
    }

    @Override
    public void trackUserActiveDays(int activeDays) {
        // 每个活跃天数只上报一次
        String eventName = EVENT_ACTIVE_DAYS + activeDays;
        // E.g. 3 days gives the event custom_active_days_3; a second call with 3 is skipped, while
        // 4 reports once more. This path adds no action parameter.
        if (!hasReportedEvent(eventName)) {
            report(eventName, params("days", activeDays));
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        // Reported at most once while the EventDao flag persists, so only the first purchase's
        // order fields are sent.
        if (!hasReportedEvent(EVENT_FIRST_PURCHASE)) {
            report(EVENT_FIRST_PURCHASE, purchaseParams(purchaseInfo, null));
        }
    }

    @Override
    public void trackNDollars(float dollarCount) {
        // Not deduplicated: every call reports, with the dollar amount as a float.
        report(EVENT_ONE_DOLLAR, params("dollars", dollarCount));
    }

    @Override
    public void trackLoginFailed(UserType userType, int errorCode, String errorMsg) {
        trackEvent(EVENT_FUNC, "login_failed", params("userType", String.valueOf(userType), "errorCode", errorCode, "errorMsg", errorMsg));
    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg) {
        trackEvent(EVENT_FUNC, "register_failed", params("errorCode", errorCode, "errorMsg", errorMsg));
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform paymentType, int errorCode, String errorMsg) {
        // Unlike the other purchase events, this one includes the platform key whenever
        // paymentType is non-null.
        Map<String, Object> params = purchaseParams(purchaseInfo, paymentType);
        params.put("errorCode", errorCode);
        params.put("errorMsg", errorMsg);
        trackEvent(EVENT_FUNC, "purchase_failed", params);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform paymentType, Map<String, Object> errorInfo) {
        Map<String, Object> params = purchaseParams(purchaseInfo, paymentType);
        if (errorInfo != null) {
            // Error entries are added last, so they override order or platform keys with the same
            // name.
            params.putAll(errorInfo);
        }
        trackEvent(EVENT_FUNC, "purchase_failed", params);
    }
}

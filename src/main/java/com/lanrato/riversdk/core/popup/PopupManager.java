/*
 * Decides when to show a server-configured popup ad and keeps the limits on how often it appears.
 * requestPopupConfig fetches the config, parseConfig stores both the parsed PopupConfig and its
 * raw JSON, and tryShowPopup runs its checks before asking the subclass to preload through the
 * Context overload of showPopup. When onPopupWindowFinished is called, it records the show,
 * reports it, calls the Activity overload and schedules auto-dismiss, while
 * buildDeliverPopupConfig returns the raw config trimmed to the current event's active ads. Show
 * counts, hide days and the last popup time persist in the SP_STORAGE_NAME store, whereas config,
 * currentEvent and lastPreloadTime live only in this instance.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.DateUtils;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SpUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.constant.SdkConstants;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkContext;
import com.lanrato.riversdk.core.model.UserInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopupManager {

    public static final String LOG_TAG = "PopupManager";
    public static final String POPUP_WEBVIEW_TAG = "TAG_POPUP_WBVIEW";

    /**
     * Key inside the server's data object whose value is the popup config.
     */
    public static final String SDK_POPUP_KEY = "sdkPopup";
    /**
     * Event tried automatically as soon as a valid config has arrived.
     */
    public static final String ADD_SERVER_EVENT = "add_server";

    public static final String CHECKED_KEY = "checked";
    public static final String DAYS_KEY = "days";

    public static final String POPUP_IDS_KEY = "popupIds";
    public static final String POPUP_EVENT_KEY = "popupEvent";
    public static final String AD_LIST_KEY = "adList";

    // 两次预加载popup之间必须间隔5s
    public static final long MIN_SHOW_INTERVAL_MS = 5000;

    /**
     * Preference store that holds the last popup time, the hide days and today's show count.
     */
    private static final String SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";

    /**
     * Null until parseConfig succeeds, and tryShowPopup returns early while it is null.
     */
    private PopupConfig config;

    /**
     * Bound to the main looper so the auto-dismiss runnable finishes the activity on the UI
     * thread. trackVisit clears everything queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 启动时或拉起弹框时用于存储原始的拉取数据
     */
    private String configJson;

    /**
     * 当前已发送的弹框事件，拉起弹框时使用
     */
    private String currentEvent;
    /**
     * 上一次弹框时间毫秒数，用于判断临界时间已发送弹框
     */
    private long lastPreloadTime;

    /**
     * Empty input keeps the previous config. A missing key yields "" from optString, for which
     * Gson returns null, leaving config null. Both fields are assigned only after Gson succeeds,
     * so a parse failure keeps the earlier pair consistent.
     */
    public void parseConfig(String originData) {
        if (TextUtils.isEmpty(originData)) {
            return;
        }
        try {
            JSONObject jsonObjectAllInfo = new JSONObject(originData);
            String popupJson = jsonObjectAllInfo.optString(SDK_POPUP_KEY);
            config = GsonHolder.getGson().fromJson(popupJson, PopupConfig.class);
            configJson = popupJson;
        } catch (JsonSyntaxException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestPopupConfig(final Activity activity) {
        // The application context serves the request and preference calls, while the activity is
        // captured for tryShowPopup in the callback.
        final Context context = activity.getApplicationContext();
        LogHelper.i(LOG_TAG, "getPopupConfig");
        String gameId = SdkContext.getInstance().getSdkConfig().getStringData("PRODUCTID");
        String loginAccount = UserInfo.getInstance().getLoginAccount();
        String uid = UserInfo.getInstance().getUid();
        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", loginAccount);
        params.putString("uid", uid);
        RequestEntity requestEntity = new RequestEntity(params);

        String requestUrl = SdkConstants.SDK_BASE_URL + "sdkInit/enterServer";

        JsonCallback<JSONObject> callback = new JsonCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(LOG_TAG, "getPopupConfig callbackSuccess result:"
                        + (result == null ? "null" : result.toString()));

                if (result != null) {
                    int ret = result.optInt("result");
                    // Only result 1 counts as a valid answer. A null result is ignored without
                    // logging an error.
                    if (ret == 1) {
                        String data = result.optString("data");
                        parseConfig(data);
                        // Clearing a stale count first lets isPopupLimited see zero shows on a new
                        // day.
                        resetShowNumIfNewDay(context);

                        tryShowPopup(activity, ADD_SERVER_EVENT);
                    } else {
                        LogHelper.i(LOG_TAG, "getPopupConfig Success,But inVaild!");
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(LOG_TAG, "getPopupConfig error :" + error);
            }
        };

        NetworkClient.getInstance().sendRequest(context, requestUrl, requestEntity, false, callback);
    }

    /**
     * Called by tryShowPopup to preload the popup.
     */
    public abstract void showPopup(final Context context, PopupConfig config);

    /**
     * Called by onPopupWindowFinished with the current activity to show the popup.
     */
    public abstract void showPopup(final Activity activity, PopupConfig config);

    /**
     * 为popup webview设置默认属性后，显示新Activity使用
     *
     * @param activity 当前同一Task活跃的Activity
     * @param intent   new intent
     * @param url      地址，已包含各种公共参数
     */
    public static void showPopupWindow(Activity activity, Intent intent, String url) {
        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        // Launches only when the given activity is the one the application proxy reports as
        // current.
        if (currentActivity != activity) {
            LogHelper.w(LOG_TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }

        // Transparent, toolbar-less page that closes on back, with the same exit animation as the
        // transition below.
        WebviewOptions options = new WebviewOptions();
        options.setTransparent(true);
        options.setBackToFinish(true);
        options.setHideToolbar(true);
        //设置关闭动画
        options.setExitAnimId(ResourceUtils.getAnimId(activity, "r1_webview_hide_anim"));

        Bundle extraBundle = new Bundle();
        extraBundle.putParcelable("WEBVIEW_OPTIONS", options);
        extraBundle.putString("URL", url);

        intent.putExtras(extraBundle);
        // Passes the preload flag and the tag shared with the popup webview to the launched
        // activity.
        intent.putExtra("URL_PRELOADED", true);
        intent.putExtra("PRELOAD_WEBVIEW_TAG", POPUP_WEBVIEW_TAG);

        activity.startActivity(intent);
        activity.overridePendingTransition(ResourceUtils.getAnimId(activity, "r1_webview_enter_anim"), ResourceUtils.getAnimId(activity, "r1_webview_hide_anim"));
    }

    /**
     * 匹配事件，预加载新的页面
     */
    public void tryShowPopup(Activity activity, String currentEvent) {
        // Checks run from cheapest to stored limits. The 5 s preload spacing is checked last, so a
        // rejected event never touches lastPreloadTime.
        if (config == null) {
            return;
        }

        if (currentEvent == null) {
            return;
        }

        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        if (adInfoList == null || adInfoList.isEmpty() || TextUtils.isEmpty(config.getPopupLink())) {
            return;
        }

        if (isPopupLimited(activity)) {
            return;
        }

        List<PopupAdInfo> adInfoEventList = filterAdsByEvent(currentEvent);
        if (adInfoEventList.isEmpty()) {
            LogHelper.w(LOG_TAG, "no match advertisement!");
            return;
        }

        // lastPreloadTime starts at 0, so the first call passes. A preload at 10000 ms followed by
        // a call at 13000 ms gives 3000 < 5000, so the call is rejected.
        if (System.currentTimeMillis() - lastPreloadTime < MIN_SHOW_INTERVAL_MS) {
            return;
        }

        // Stored before showPopup so buildDeliverPopupConfig and onPopupWindowFinished filter ads
        // by this event.
        this.currentEvent = currentEvent;
        // 上报预加载事件
        trackPreloadEvent(currentEvent, adInfoEventList);

        // The cast selects the Context overload that is used for preloading.
        showPopup((Context) activity, config);
        // Set only after showPopup returns.
        lastPreloadTime = System.currentTimeMillis();
    }

    private void trackPreloadEvent(String currentEvent, List<PopupAdInfo> adInfoEventList) {
        Map<String, Object> params = new HashMap<>();
        params.put(POPUP_EVENT_KEY, currentEvent);
        params.put(POPUP_IDS_KEY, joinPopupIds(adInfoEventList));

        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", params);
    }

    /**
     * A null or empty list gives "", and ids 12, 34 and 56 give "12|34|56".
     */
    private String joinPopupIds(List<PopupAdInfo> adInfoEventList) {
        if (adInfoEventList == null || adInfoEventList.isEmpty()) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(adInfoEventList.get(0).getPopupId());
        if (adInfoEventList.size() > 1) {
            for (int adIndex = 1; adIndex < adInfoEventList.size(); adIndex++) {
                stringBuilder.append("|").append(adInfoEventList.get(adIndex).getPopupId());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Keeps the config's order. The caller must ensure config and its ad list are non-null.
     */
    private List<PopupAdInfo> filterAdsByEvent(String currentEvent) {
        List<PopupAdInfo> adInfoEventList = new ArrayList<>();
        if (TextUtils.isEmpty(currentEvent)) {
            return adInfoEventList;
        }

        List<PopupAdInfo> adInfoList = config.getAdInfoList();
        for (PopupAdInfo adInfo : adInfoList) {
            if (isAdActive(currentEvent, adInfo)) {
                adInfoEventList.add(adInfo);
            }
        }

        return adInfoEventList;
    }

    private boolean isAdActive(String currentEvent, PopupAdInfo adInfo) {
        long currentTimeMillis = System.currentTimeMillis();
        // The time is read on each call, so the same ad can pass at preload and fail at show time.
        boolean isInActiveTime = currentTimeMillis > adInfo.getAdStartTime() && currentTimeMillis < adInfo.getAdEndTime();
        return currentEvent.equals(adInfo.getEventName()) && isInActiveTime;
    }

    /**
     * 返回原始配置，活动列表裁剪为当前事件下、当前时间点有效的活动。出错时返回空字符串
     */
    public String buildDeliverPopupConfig() {
        // Original entry objects are kept so fields unknown to PopupAdInfo survive, and each entry
        // is decoded only to apply the isAdActive rule. Any failure, including no raw config yet,
        // a missing adList, or currentEvent still null, makes the catch return "".
        String deliverPopupConfig = "";
        try {
            JSONObject jsonObject = new JSONObject(configJson);
            JSONArray jsonArray = jsonObject.getJSONArray(AD_LIST_KEY);

            List<JSONObject> adInfoList = new ArrayList<>();
            for (int adIndex = 0; adIndex < jsonArray.length(); adIndex++) {
                JSONObject adJsonObject = jsonArray.getJSONObject(adIndex);
                String eventJsonStr = adJsonObject.toString();
                PopupAdInfo adInfo = GsonHolder.getGson().fromJson(eventJsonStr, PopupAdInfo.class);
                if (isAdActive(currentEvent, adInfo)){
                    adInfoList.add(adJsonObject);
                }
            }

            // To build by order
            jsonObject.put(AD_LIST_KEY, new JSONArray(adInfoList));

            deliverPopupConfig = jsonObject.toString();
            LogHelper.d(LOG_TAG, "deliverPopupConfig=" + deliverPopupConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return deliverPopupConfig;
    }

    /**
     * popup显示完成后，记录显示次数与时间，上报数据并按配置自动关闭
     */
    public void onPopupWindowFinished(final Context context, final SDKWebView webView) {
        LogHelper.i(LOG_TAG, "onPopupWindowFinished");

        // 1 增加显示次数，记录显示时间
        incrementShowNumInDay(context);
        // A new show ends any earlier hide period.
        saveHideDays(context, 0);
        saveLastPopupTime(context, System.currentTimeMillis());

        // 2 上报数据
        Map<String, Object> params = new HashMap<>();
        params.put(POPUP_EVENT_KEY, currentEvent);
        // Ids are filtered again now, so an ad whose window closed since preload is left out.
        params.put(POPUP_IDS_KEY, joinPopupIds(filterAdsByEvent(currentEvent)));

        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", params);

        Activity currentActivity = RiverSDKApplicationProxy.getCurrentActivity();
        showPopup(currentActivity, config);

        // 3 根据配置的时间自动finish
        if (config.getAutoDismiss() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Finishes the activity wrapped by the webview's context, but only if
                    // ActivityUtils still reports it valid.
                    MutableContextWrapper context = (MutableContextWrapper) webView.getContext();
                    if (ActivityUtils.isActivityValid(context)) {
                        ((Activity) context.getBaseContext()).finish();
                    }
                }
            }, config.getAutoDismiss() * 1000);
        }
    }

    /**
     * 同一天内显示次数，上次设置时间不是同一天，清零近新增
     */
    private void incrementShowNumInDay(Context context) {
        // If the last show was today, a count of 2 becomes 3; otherwise the count restarts at 1.
        if (DateUtils.isToday(getLastPopupTime(context))) {
            saveShowNumInDay(context, getShowNumInDay(context) + 1);
        } else {
            saveShowNumInDay(context, 1);
        }
    }

    /**
     * 当前是否为同一天，不是则今日显示次数重新计算
     */
    private void resetShowNumIfNewDay(Context context) {
        if (!DateUtils.isToday(getLastPopupTime(context))) {
            saveShowNumInDay(context, 0);
        }
    }

    /**
     * 上报访问数据
     */
    public void trackVisit(String gaJson) {
        try {
            // If parsing throws, neither the visit is tracked nor the pending auto-dismiss is
            // cancelled.
            Map<String, Object> params = GsonHolder.getGson().fromJson(gaJson, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", params);

            // 取消待执行的自动关闭
            if (handler != null) {
                // Removing all callbacks keeps a visited popup open past its autoDismiss time.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否不能弹框：今日显示次数已达 MaxTimesInDay，
     * 或距离上次显示未达 ShowInterval 小时，
     * 或仍在隐藏天数周期内
     */
    private boolean isPopupLimited(Context context) {
        long lastPopupTime = getLastPopupTime(context);
        long currentIntervalMs = System.currentTimeMillis() - lastPopupTime;
        // Truncated to whole hours. With no recorded popup the last time is 0, so the interval
        // spans the whole epoch and passes.
        int currentIntervalHour = (int) (currentIntervalMs / (60 * 60 * 1000));

        // Tests in order: daily count, then hour spacing, then hide days. With maxTimesInDay 3 and
        // a count of 3 the popup is limited.
        if (getShowNumInDay(context) >= config.getMaxTimesInDay()) {
            LogHelper.i(LOG_TAG, "show nums has reached the limit");
            return true;
        } else if (currentIntervalHour < config.getShowInterval()) {
            LogHelper.i(LOG_TAG, "last popup time is during the limit interval time.");
            return true;
        } else {
            int hideDays = getHideDays(context);
            // Hide days are measured from the last popup time, not from when they were set. For 3
            // days the bound is 259200000 ms, and the L suffix keeps the product in long.
            if (hideDays > 0 && currentIntervalMs < hideDays * 24 * 60 * 60 * 1000L) {
                return true;
            }
        }

        return false;
    }

    /**
     * 记录隐藏天数用于下次校验，并通过参数上报。
     */
    public void hidePopupForDays(Context context, boolean isReportTracker, int dateCount, String popupIds, String popupEvent) {
        // The stored value stays until the next finished popup resets it to 0.
        if (isReportTracker) {
            Map<String, Object> params = new HashMap<>();
            params.put("show_times_in_a_day", getShowNumInDay(context));
            params.put("hide_days", dateCount);
            params.put(POPUP_IDS_KEY, popupIds);
            params.put(POPUP_EVENT_KEY, popupEvent);

            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", params);
        }

        saveHideDays(context, dateCount);
    }

    private void saveLastPopupTime(Context context, long currentTime) {
        SpUtils.put(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", currentTime);
    }

    private long getLastPopupTime(Context context) {
        // Defaults to 0 when no popup has been recorded.
        return SpUtils.get(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", 0L);
    }

    public void saveHideDays(Context context, int dateCount) {
        SpUtils.put(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", dateCount);
    }

    /**
     * Get hide days.
     */
    public int getHideDays(Context context){
        // 0 means no hide period is in force.
        return SpUtils.get(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", 0);
    }

    public void saveShowNumInDay(Context context, int showNum) {
        SpUtils.put(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", showNum);
    }

    public int getShowNumInDay(Context context) {
        return SpUtils.get(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }
}

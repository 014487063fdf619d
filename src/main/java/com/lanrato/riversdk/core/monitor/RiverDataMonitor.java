/*
 * Collects analytics events and forwards each one to a single TrackEventHandler built in init,
 * after enabled third-party trackers are registered and their default analytics gathered. Every
 * tracking call before init is silently dropped. Activity lifecycle callbacks switch the app
 * between foreground and background: each foreground start creates a new play id and arms a timer
 * on a dedicated HandlerThread, which reports play time every 180 s. On background the timer is
 * cancelled and the time already used in the current period is saved through EventDao, so the next
 * foreground start fires the first report only after the rest of that period. Network, UI-show,
 * active-day and dollar events are filtered or capped here before forwarding.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.model.ServerInfo;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.handler.EmptyCustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.ICustomEventHandler;
import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.monitor.tracker.Tracker;
import com.lanrato.riversdk.core.monitor.tracker.TrackerProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every forwarding method checks that mTrackEventHandler is non-null, which holds only after
 * init(Context, List). Before that, queries return false or an EmptyCustomEventHandler, and
 * getPlayId returns null until the first foreground event.
 */
public final class RiverDataMonitor implements IRiverDataMonitor {
    public static final String TAG = "RiverDataMonitor";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private volatile static RiverDataMonitor instance;

    /** session identifier. 每次应用回到前台时生成 */
    private AtomicReference<String> mPlayId = new AtomicReference<>();

    /**
     * 3 * 60 * 1000 = 180000 ms, the length of one play-time period.
     */
    private static final long TRACK_PLAY_TIME_INTERVAL = 3 * 60 * 1000; //180s
    /**
     * The same "what" code is used to schedule, cancel and recognise the play-time message.
     */
    private static final int MSG_TRACK_PLAY_TIME = 55;

    /** 一美元事件单次最多上报的次数 */
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;

    /** 活跃天数上报的最大天数 */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;

    /**
     * Delay until the next play-time report. It is volatile because lifecycle callbacks on the
     * main thread and PlayTimeHandler on its own thread both write it.
     */
    private volatile long mInterval = TRACK_PLAY_TIME_INTERVAL;
    private Handler mTrackPlayTimeHandler;
    private HandlerThread mTrackPlayTimeThread;
    private boolean mInited;
    private Context mContext;
    private IEventHandler mTrackEventHandler;
    private List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<>();
    /**
     * Substrings checked against class names in trackUIShow; a match suppresses the event.
     */
    private Set<String> mIgoreShowUINameSet = new HashSet<>();

    /**
     * Start of the current play-time period, kept so that foreground time can be measured as now
     * minus this.
     */
    private volatile long mLastTrackPlayTime;
    private String mGameVersion = "";

    /**
     * Filled by registerTrackers and keyed by tracker name, so a second tracker with the same name
     * would replace the first.
     */
    private Map<String,Tracker> trackerMap = new HashMap<>();

    /**
     * Passed to RiverDataLifeCallback in init. Its two methods pause and resume the 180 s timer,
     * so only foreground time counts toward a period.
     */
    private RiverDataLifeCallback.AppStatusListener mAppStatusListener = new RiverDataLifeCallback.AppStatusListener() {

        @Override
        public void onBackground() {
            // mLastTrackPlayTime is set in init, after each play-time report and on each return
            // to the foreground. So trackTime is the foreground time in the current period, for
            // example 60000 ms if a report fired a minute ago.
            long currentTime = System.currentTimeMillis();
            long trackTime = currentTime - mLastTrackPlayTime; //ms
            LogHelper.i(TAG,"onBackground Current period through time="+ trackTime/1000 +"s");
            // Cancelling the pending report stops background time from counting; the saved figure
            // lets onForeground resume the period.
            mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);

            //保存当前周期内已经过的时间
            EventDao.getInstance().saveThroughTimeInPeriod(mContext,trackTime);
            // Sent after the elapsed time is saved, so the period state is stored even if
            // forwarding the event fails.
            trackEvent("custom_sdk_statistics", "app_background",new HashMap<String, Object>());
        }

        @Override
        public void onForeground(boolean isLaunch) {
            LogHelper.i(TAG,"onForeground isLaunch="+isLaunch);
            // Runs on every foreground start, including launch, so each foreground session gets
            // its own play id.
            generatePlayId();
            //在指定时间段内，游戏在前台运行的时间
            long throughTimeInPeriod = EventDao.getInstance().getThroughTimeInPeriod(mContext);
            // Example: 60000 ms already used leaves 180000 - 60000 = 120000 ms until the next
            // report. If more than a period was saved, the delay is negative, and Handler treats
            // that as zero.
            mInterval = TRACK_PLAY_TIME_INTERVAL - throughTimeInPeriod; //ms
            // Back-dating the period start lets onBackground's "now minus start" include the time
            // used before backgrounding.
            mLastTrackPlayTime = System.currentTimeMillis() - throughTimeInPeriod;
            // The timer is started only here, not in init, so play-time reports begin after the
            // first foreground event.
            mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME,mInterval);

            // On launch only the play id and timer are set up; app_foreground is reported just for
            // returns from background.
            if(!isLaunch) {
                trackEvent("custom_sdk_statistics", "app_foreground", new HashMap<String, Object>());
            }
        }
    };


    public static RiverDataMonitor getInstance() {
        if (instance == null) {
            synchronized (RiverDataMonitor.class) {
                if (instance == null) {
                    instance = new RiverDataMonitor();
                }
            }
        }
        return instance;
    }

    private RiverDataMonitor(){}

    /**
     * 数据监控初始化
     * @param context
     */
    public void init(Context context) {
        registerTrackers(context);
        List<IRiverDataAnalytics> analyticsList = new ArrayList<>();
        // HashMap order, so the analytics list has no fixed tracker order.
        for (String key : trackerMap.keySet()) {
            IRiverDataAnalytics analytics = trackerMap.get(key).provideDefaultAnalytics();
            analyticsList.add(analytics);
        }
        // All setup happens in the two-argument init; this overload only supplies the list built
        // from the trackers.
        init(context, analyticsList);
    }

    private void registerTrackers(Context context) {
        Tracker[] trackerArray = new Tracker[]{
                TrackerProvider.APPSFLYER,
                TrackerProvider.FIREBASE
        };
        // A tracker whose isEnable() is false is neither registered nor initialised, and it adds
        // no analytics to the list.
        for (Tracker tracker : Arrays.asList(trackerArray)) {
            if (tracker.isEnable()) {
                trackerMap.put(tracker.getName(), tracker);
                tracker.init(context);
            }
        }
    }

    public Map<String,Tracker> getTrackers() {
        // Returns the live map, not a copy, so changes by callers affect this monitor.
        return trackerMap;
    }

    /**
     * data monitor initialization
     * @param context
     */
    public void init(Context context, List<IRiverDataAnalytics> analyticsList) {
        // A repeated init is ignored entirely, including any different analytics list it passes.
        if(!mInited) {
            // The application context is kept instead of the caller's context, so the stored
            // context outlives any single Activity.
            mContext = context.getApplicationContext();
            mTrackEventHandler = new TrackEventHandler(mContext, analyticsList);

            // The first period starts at init time; onForeground later replaces this start with a
            // back-dated value.
            mLastTrackPlayTime = System.currentTimeMillis();
            //注册生命周期回调
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                Application application = (Application) context.getApplicationContext();
                application.registerActivityLifecycleCallbacks(new RiverDataLifeCallback(mAppStatusListener));
                application.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            }

            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            mTrackPlayTimeThread.start();
            // Play-time reports run on this background looper, not the main thread.
            mTrackPlayTimeHandler = new PlayTimeHandler(mTrackPlayTimeThread.getLooper());

            //初始化本地web log 操作类
            WebOperationsDao.getInstance().init(mContext);
            // Set only after every field is built, so the guard at the top reruns setup if an
            // earlier step threw.
            mInited = true;
        }
    }

    @Override
    public boolean hasReportedEvent(String eventName) {
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(eventName);
        }
        return false;
    }

    @Override
    public void registerTrackEventListener(ITrackEventListener listener) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.registerTrackEventListener(listener);
        }
    }

    @Override
    public ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics) {
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.withAnalytics(analytics);
        }
        // Gives callers an object they can use without a null check before init.
        return new EmptyCustomEventHandler();
    }

    private void generatePlayId() {
        String userId = UserInformation.getInstance().getUserId();
        // The id is the signature of the user id joined with the current millisecond time, so two
        // sessions of the same user get different ids.
        String playId = SignUtils.sign(userId + System.currentTimeMillis());
        mPlayId.set(playId);
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }

    @Override
    public void trackEvent(String eventName, String key, String value) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName,key,value);
        }
    }

    @Override
    public void trackEvent(String eventName, String key, Map<String, Object> values) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName,key,values);
        }
    }

    @Override
    public void trackEvent(String key, String value) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(key,value);
        }
    }

    @Override
    public void trackEvent(String key, Map<String, Object> values) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(key,values);
        }
    }

    @Override
    public void trackNetErrorEvent(String url, String errorCode, String duration, String errorDesc) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetErrorEvent(url,errorCode, duration, errorDesc);
        }
    }

    /**
     * 游戏行为事件打点
     * @param page
     * @param element
     * @param extra
     */
    @Override
    public void trackGameEvent(String page, String element, String extra) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackGameEvent(page, element, extra);
        }
    }

    @Override
    public String getPlayId() {
        return mPlayId.get();
    }

    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor){
        // Null is ignored; duplicates are kept and checked in the order they were added.
        if (interceptor != null) {
            mTrackNetworkInterceptors.add(interceptor);
        }
    }

    @Override
    public void addIgoreUIShowList(Set<String> uiNameList) {
        if (uiNameList != null) {
            // Entries accumulate across calls; nothing here removes them.
            mIgoreShowUINameSet.addAll(uiNameList);
        }
    }

    @Override
    public void setGameVersion(String gameVersion) {
        LogHelper.i(TAG,"gameVersion=" + gameVersion);
        mGameVersion = gameVersion;
    }

    @Override
    public String getGameVersion() {
        return mGameVersion;
    }

    @Override
    public void trackSDKInit() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKInit();
        }
    }

    @Override
    public void trackShowPrivacy() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    @Override
    public void trackCallLogin(String loginMethod) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallLogin(loginMethod);
        }
    }

    @Override
    public void trackLoginCallback(String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(result);
        }
    }

    @Override
    public void trackCallBind(String bindMethod) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallBind(bindMethod);
        }
    }

    @Override
    public void trackBindCallback(String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(result);
        }
    }

    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String paymentType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo,paymentType);
        }
    }

    @Override
    public void trackAddServer(ServerInfo serverInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(serverInfo);
        }
    }

    @Override
    public void trackShare(SocialType socialType,String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShare(socialType,result);
        }
    }

    @Override
    public void trackInvite(SocialType socialType,String result) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInvite(socialType,result);
        }
    }

    @Override
    public void trackUserCenter(String afterAction) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUserCenter(afterAction);
        }
    }

    /**
     * 上报游戏时长
     */
    @Override
    public void trackPlayTime() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    /**
     * 网络请求耗时 api monitor
     * @param netWorkInfo
     */
    @Override
    public void trackNetWorkLoadTime(Map<String, Object> netWorkInfo) {
        if (mTrackEventHandler != null && netWorkInfo != null) {
            // The "url" entry must be a String or absent; any other type throws ClassCastException
            // here.
            String url = (String) netWorkInfo.get("url");
            //过滤掉特殊url
            if (url != null) {
                for (TrackNetworkInterceptor interceptor : mTrackNetworkInterceptors) {
                    // The first interceptor that claims the url drops the whole event.
                    if (interceptor.intercept(url)) {
                        return;
                    }
                }
            }
            // A map without a url skips the filters and is always forwarded.
            mTrackEventHandler.trackNetWorkLoadTime(netWorkInfo);
        }
    }

    /**
     * web content loading time with apm monitor.统计在webview中指定页面内容的加载时长
     * @param webParams
     */
    @Override
    public void trackWebLoadTime(Map<String, Object> webParams) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadTime(webParams);
        }
    }

    /**
     * @param ui 展示
     */
    @Override
    public void trackUIShow(Object ui) {
        if (mTrackEventHandler != null) {
            for (String uiName : mIgoreShowUINameSet) {
                // Substring match: an ignored entry "Splash" suppresses a class named
                // "com.game.SplashActivity". A null ui is never filtered.
                if ((ui != null) && ui.getClass().getName().contains(uiName)) {
                    return;
                }
            }
            mTrackEventHandler.trackUIShow(ui);
        }
    }

    @Override
    public void trackViewClick(Object source, View target) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackViewClick(source,target);
        }
    }

    /**
     * 上报SDK注册事件
     */
    @Override
    public void trackSDKRegister(UserType userType) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKRegister(userType);
        }
    }

    @Override
    public void trackUserActiveDays(int activeDays) {
        if (mTrackEventHandler != null) {
            // Only values 1 to 7 are forwarded; 0, negative values and 8 or more are dropped.
            if (activeDays > 0 && activeDays <= MAX_REPORT_ACTIVE_DAYS) {
                mTrackEventHandler.trackUserActiveDays(activeDays);
            }
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackNDollars(final float dollarCount) {
        LogHelper.i(TAG,"trackNDollars dollars=" + dollarCount);
        if (mTrackEventHandler != null) {
            ConditionEvent conditionEvent = RemoteConfigManager.getInstance().getConditionEvent(mContext);
            // Without a remote condition event, or for a zero or negative amount, nothing is
            // reported.
            if ((conditionEvent == null) || (dollarCount <= 0f)) {
                return;
            }
            DollarEvent dollarEvent = conditionEvent.getDollarEvent();
            if (dollarEvent != null) {
                // Only the exact string "1" enables reporting; any other value, including null,
                // skips it.
                if ("1".equals(dollarEvent.getIsWork())) {//如果工作，则根据标准计算上报次数，进行上报。
                    try {
                        // Example: 2.5 dollars with base "1" gives ceil(2.5 / 1) = 3 reports. A
                        // base that is not an integer throws NumberFormatException, which is
                        // caught below, so nothing is reported.
                        int reportTimes = (int)Math.ceil(dollarCount / Integer.valueOf(dollarEvent.getBase()));
                        LogHelper.i(TAG,"一元事件需要上报的次数为" + reportTimes + "次");
                        //限制最大上报次数
                        final int cappedTimes = reportTimes > MAX_REPORT_DOLLAR_EVENT_TIMES ? MAX_REPORT_DOLLAR_EVENT_TIMES : reportTimes;
                        TaskExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < cappedTimes; ++i) {
                                    // Each repeated call passes the full dollarCount, not a
                                    // per-unit share.
                                    mTrackEventHandler.trackNDollars(dollarCount);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Parsing errors are only printed, and the method returns without
                        // reporting.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void trackLoginFailed(UserType userType, int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(userType,errorCode,errorMsg);
        }
    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(errorCode,errorMsg);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform paymentType, int errorCode, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo,paymentType,errorCode,errorMsg);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform paymentType, Map<String,Object> errorInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo,paymentType,errorInfo);
        }
    }

    @Override
    public void trackWebLoadError(String url, String errorMsg, int errorCode) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadError(url,errorMsg,errorCode);
        }
    }

    @Override
    public void trackAddServerFailed(ServerInfo serverInfo, int errorCode, String errorMsg) {
        if(mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServerFailed(serverInfo,errorCode,errorMsg);
        }
    }

    private class PlayTimeHandler extends Handler {

        public PlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the TrackPlayTime thread. After each report the period restarts: the start
            // time is stamped and a full 180 s is rescheduled, so the shortened first interval
            // applies just once per foreground start.
            if (MSG_TRACK_PLAY_TIME == msg.what) {
                LogHelper.i(TAG,"trackPlayTime interval time=" + mInterval/1000 + "s");
                trackPlayTime();
                mLastTrackPlayTime = System.currentTimeMillis();
                mInterval = TRACK_PLAY_TIME_INTERVAL;
                sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME,mInterval);
            }
        }
    }
}

/*
 * Configures the ad attribution library from a config map and forwards Activity lifecycle calls to
 * it. initAdSdk must run first. It checks its inputs, enables AdWords and AppsFlyer only for keys
 * that are present, initializes ADManager, and keeps the request bundle and config map that
 * onCreate and onResume later read. onCreate also hands the request bundle to SDKTrackerManager to
 * report the install. onResume and onPause switch Facebook app event tracking on and off, and the
 * latest AppsFlyer id is cached for getAppsFlyerId.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataMap;

/**
 * 获取配置的AppsFlyer和AdWord相关数据，并初始化ADManager
 */
public class ADPlugin {

    public static final String TAG = "ADPlugin";

    /**
     * Preference key that SDKTrackerManager reads to set the first-run flag, and sets to true once
     * the server confirms the install report.
     */
    public static final String FIRST_RUN_FLAG = "FirstRunFlag";

    /** 单例 */
    private volatile static ADPlugin instance = null;

    private DataMap mSdkConfigMap;

    /**
     * Static, so every instance shares it; initAdSdk sets it and every onCreate passes it to the
     * install report.
     */
    private static Bundle mRequestBundle;

    private static String mAppsFlyerId;

    /**
     * Double-checked locking: the volatile field lets the first unsynchronized check see a fully
     * built instance, and the second check inside the lock stops two threads from each creating
     * one.
     */
    public static ADPlugin getInstance(){
        if (instance == null) {
            synchronized (ADPlugin.class){
                if (instance == null) {
                    instance = new ADPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化　ADManager
     * @param activity 当前Activity
     * @param sdkConfigMap 与AdWords/AppsFlyer相关的数据集合
     * @param requestBundle 跟游戏相关的数据集
     */
    public void initAdSdk(Activity activity, DataMap sdkConfigMap, Bundle requestBundle){

        // Both inputs must be non-empty; an empty map or bundle is rejected the same way as null.
        if (sdkConfigMap == null || sdkConfigMap.size() == 0){
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if (requestBundle == null || requestBundle.size() == 0){
            throw new IllegalArgumentException("the request bundle is null!");
        }

        mRequestBundle = requestBundle;

        mSdkConfigMap = sdkConfigMap;

        ADConfig adConfig = new ADConfig();

        String adwords_appid = sdkConfigMap.getStringData("ADWORDS_APP_ID");
        String install_label = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_LABEL");
        String install_value = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_VALUE");
        // AdWords is enabled only when an app id is configured; the label and value are passed
        // through even when they are empty.
        if (!StringUtils.isEmpty(adwords_appid)){
            adConfig.setAdWords(true, adwords_appid, install_label, install_value);
        }

        String appsFlyer_key = sdkConfigMap.getStringData("APPFLYER_KEY");
        if (!StringUtils.isEmpty(appsFlyer_key)){
            adConfig.setAppsFlyer(true, appsFlyer_key);
        }

        ADManager.init(adConfig);

        mAppsFlyerId = ADManager.getInstance().getAppsFlyerUniqueId(activity);
    }

    /**
     * ADManager的onCreate方法，并调用SDKTrackerManager.onCreate()上报安装信息。
     * @param activity
     */
    public void onCreate(Activity activity){

        ADManager.getInstance().onCreate(activity);

        // The unique id is re-read after init, on onCreate and on onResume, so getAppsFlyerId
        // returns the most recent value.
        mAppsFlyerId = ADManager.getInstance().getAppsFlyerUniqueId(activity);

        SDKTrackerManager.onCreate(activity, mRequestBundle);
    }

    /**
     * ADManager的onStart方法
     * @param activity
     */
    public void onStart(Activity activity){
        ADManager.getInstance().onStart(activity);
    }

    /**
     * ADManager的onResume方法
     * @param activity
     */
    public void onResume(Activity activity){
        ADManager.getInstance().onResume(activity);

        mAppsFlyerId = ADManager.getInstance().getAppsFlyerUniqueId(activity);

        //激活Facebook应用事件
        String facebook_app_id = mSdkConfigMap.getStringData("FACEBOOK_APP_ID");
        AppEventsLogger.activateApp(activity, facebook_app_id);
    }

    /**
     * ADManager的onPause方法
     * @param activity
     */
    public void onPause(Activity activity){
        ADManager.getInstance().onPause(activity);
        AppEventsLogger.deactivateApp(activity);
    }

    /**
     * ADManager的onStop方法
     * @param activity
     */
    public void onStop(Activity activity){
        ADManager.getInstance().onStop(activity);
    }

    /**
     * ADManager的onDestroy方法
     * @param activity
     */
    public void onDestroy(Activity activity){
        ADManager.getInstance().onDestroy(activity);
    }

    public String getAppsFlyerId() {
        return mAppsFlyerId;
    }
}

// Stand-in for the in-house ad module's ADManager (com.ad.sdk), not the real library.
package com.ad.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ad.sdk.config.ADConfig;

import java.util.UUID;

/**
 * Keeps the config given to init, logs the lifecycle calls and hands out an AppsFlyer-style unique
 * id (made once per install) when AppsFlyer is enabled.
 */
public class ADManager {

    private static final String TAG = "ADManager";

    private static final ADManager instance = new ADManager();

    private ADConfig config;

    private String lastEvent;

    public static void init(ADConfig adConfig) {
        instance.config = adConfig;
    }

    public static ADManager getInstance() {
        return instance;
    }

    /** The last lifecycle call seen, e.g. "onResume". */
    public String getLastEvent() {
        return lastEvent;
    }

    /** null when init has not run or AppsFlyer is off. */
    public String getAppsFlyerUniqueId(Activity activity) {
        if (config == null || !config.isAppsFlyerEnabled()) {
            return null;
        }
        SharedPreferences sp = activity.getSharedPreferences("ad_sdk_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("af_uid", null);
        if (id == null) {
            id = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
            sp.edit().putString("af_uid", id).apply();
        }
        return id;
    }

    public void onCreate(Activity activity) {
        event("onCreate");
    }

    public void onStart(Activity activity) {
        event("onStart");
    }

    public void onResume(Activity activity) {
        event("onResume");
    }

    public void onPause(Activity activity) {
        event("onPause");
    }

    public void onStop(Activity activity) {
        event("onStop");
    }

    public void onDestroy(Activity activity) {
        event("onDestroy");
    }

    private void event(String name) {
        lastEvent = name;
        Log.d(TAG, name);
    }
}

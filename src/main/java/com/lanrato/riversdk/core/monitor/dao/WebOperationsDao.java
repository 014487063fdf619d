/*
 * Singleton that holds a SharedPreferences handle for stored web logs, opened by init.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地web log存储
 */
public class WebOperationsDao {

    private static final String SP_NAME = "RIVERSDK_WEB_OPERATIONS";

    private static final WebOperationsDao instance = new WebOperationsDao();

    private SharedPreferences mStorage;

    public static WebOperationsDao getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Uses the application context so the handle does not keep an activity alive; mStorage
        // stays null until init runs.
        mStorage = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}

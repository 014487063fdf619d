/*
 * Stores tracking state in a private SharedPreferences file: an accumulated time value for the
 * current period and a reported flag for each event name.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 打点相关的本地存储：当前周期内已在前台的时长、已上报过的事件
 */
public class EventDao {

    private static final String SP_NAME = "RIVERSDK_TRACK_EVENT";
    private static final String KEY_THROUGH_TIME = "PREF_THROUGH_TIME_IN_PERIOD";
    private static final String KEY_REPORTED_PREFIX = "PREF_REPORTED_";

    private static final EventDao instance = new EventDao();

    public static EventDao getInstance() {
        return instance;
    }

    /**
     * Resolves the file on every call, so any Context works and no init step is needed.
     */
    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        // apply writes to disk asynchronously, but the in-memory value is visible to readers at
        // once.
        sp(context).edit().putLong(KEY_THROUGH_TIME, throughTime).apply();
    }

    public long getThroughTimeInPeriod(Context context) {
        return sp(context).getLong(KEY_THROUGH_TIME, 0L);
    }

    public void saveReportedEvent(Context context, String eventName) {
        // E.g. event custom_first_purchase is stored under the key
        // PREF_REPORTED_custom_first_purchase; this class never clears these flags.
        sp(context).edit().putBoolean(KEY_REPORTED_PREFIX + eventName, true).apply();
    }

    public boolean isEventReported(Context context, String eventName) {
        return sp(context).getBoolean(KEY_REPORTED_PREFIX + eventName, false);
    }
}

/*
 * Base for an analytics platform adapter: a name, the class name of the platform SDK whose
 * presence enables the adapter, and a factory for its default analytics sink.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;

/**
 * 数据统计平台。平台的SDK在应用中时才启用
 */
public abstract class Tracker {

    private final String name;
    private final String sdkClassName;
    protected Context mContext;

    protected Tracker(String name, String sdkClassName) {
        this.name = name;
        this.sdkClassName = sdkClassName;
    }

    public String getName() {
        return name;
    }

    public boolean isEnable() {
        try {
            // Loads the named class by reflection; if the class is absent, the platform library is
            // not in the app and the tracker stays disabled.
            Class.forName(sdkClassName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public void init(Context context) {
        // Keeps the application context so subclasses never hold an activity; mContext stays null
        // until init runs.
        mContext = context.getApplicationContext();
    }

    public abstract IRiverDataAnalytics provideDefaultAnalytics();
}

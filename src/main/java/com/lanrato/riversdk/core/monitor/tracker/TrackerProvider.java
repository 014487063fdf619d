/*
 * Holds the two Tracker constants, one for AppsFlyer and one for Firebase, each built from a
 * display name and a library class name. Each one supplies a default IRiverDataAnalytics that
 * forwards trackEvent calls to its library using the Tracker's inherited mContext. The private
 * constructor leaves the constants as the only way to use the class.
 */
package com.lanrato.riversdk.core.monitor.tracker;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;

import java.util.Map;

/**
 * SDK支持的数据统计平台
 */
public final class TrackerProvider {

    public static final Tracker APPSFLYER = new Tracker("AppsFlyer", "com.appsflyer.AppsFlyerLib") {
        @Override
        public IRiverDataAnalytics provideDefaultAnalytics() {
            return new IRiverDataAnalytics() {
                @Override
                public void trackEvent(String eventName, Map<String, Object> values) {
                    // AppsFlyer receives the event values map as given, with no conversion.
                    AppsFlyerLib.getInstance().trackEvent(mContext, eventName, values);
                }
            };
        }
    };

    public static final Tracker FIREBASE = new Tracker("Firebase", "com.google.firebase.analytics.FirebaseAnalytics") {
        @Override
        public IRiverDataAnalytics provideDefaultAnalytics() {
            return new IRiverDataAnalytics() {
                @Override
                public void trackEvent(String eventName, Map<String, Object> values) {
                    Bundle params = new Bundle();
                    for (Map.Entry<String, Object> entry : values.entrySet()) {
                        // Firebase gets every value as a string through String.valueOf, so the
                        // number 5 arrives as "5" and a null value as "null".
                        params.putString(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    FirebaseAnalytics.getInstance(mContext).logEvent(eventName, params);
                }
            };
        }
    };

    private TrackerProvider() {
    }
}

/*
 * Sink that forwards one named event and its values to an analytics platform.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import java.util.Map;

/**
 * 数据统计平台（AppsFlyer、Firebase等）的事件上报
 */
public interface IRiverDataAnalytics {

    void trackEvent(String eventName, Map<String, Object> values);
}

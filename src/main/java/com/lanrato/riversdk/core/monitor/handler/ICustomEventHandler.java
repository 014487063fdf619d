/*
 * Tracks an event through a single analytics platform chosen beforehand.
 */
package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * 只上报到指定统计平台的事件
 */
public interface ICustomEventHandler {

    void trackEvent(String eventName, Map<String, Object> values);
}

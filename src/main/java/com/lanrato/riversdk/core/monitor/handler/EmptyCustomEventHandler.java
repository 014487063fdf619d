/*
 * Null-object handler: trackEvent accepts any event and discards it.
 */
package com.lanrato.riversdk.core.monitor.handler;

import java.util.Map;

/**
 * 数据监控未初始化时使用，不上报任何事件
 */
public class EmptyCustomEventHandler implements ICustomEventHandler {

    @Override
    public void trackEvent(String eventName, Map<String, Object> values) {
    }
}

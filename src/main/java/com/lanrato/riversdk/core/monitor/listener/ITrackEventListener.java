/*
 * Observer told the event name and parameters of each tracked event.
 */
package com.lanrato.riversdk.core.monitor.listener;

import java.util.Map;

/**
 * 每次打点上报后回调
 */
public interface ITrackEventListener {

    void onTrackEvent(String eventName, Map<String, Object> values);
}

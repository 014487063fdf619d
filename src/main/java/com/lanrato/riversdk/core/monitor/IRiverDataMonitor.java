/*
 * Monitoring facade that extends the event-handler contract with a play id, a game version, URL
 * interceptors for network tracking and a set of UI names to skip.
 */
package com.lanrato.riversdk.core.monitor;

import com.lanrato.riversdk.core.monitor.handler.IEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;

import java.util.Set;

/**
 * 数据监控：事件打点以及监控设置
 */
public interface IRiverDataMonitor extends IEventHandler {

    String getPlayId();

    void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor);

    void addIgoreUIShowList(Set<String> uiNameList);

    void setGameVersion(String gameVersion);

    String getGameVersion();
}

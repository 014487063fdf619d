/*
 * Filter deciding, for each URL, whether network timing tracking skips it.
 */
package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * 网络耗时打点过滤，返回true时不上报该url
 */
public interface TrackNetworkInterceptor {

    boolean intercept(String url);
}

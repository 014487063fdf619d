/*
 * Gson-filled dollar event settings; both fields stay strings, so callers compare or parse them
 * themselves.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 一美元事件配置：isWork为"1"时启用，每base美元上报一次
 */
public class DollarEvent {

    private String isWork;
    private String base;

    public String getIsWork() {
        return isWork;
    }

    public String getBase() {
        return base;
    }
}

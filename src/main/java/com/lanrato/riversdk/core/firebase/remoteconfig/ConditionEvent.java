/*
 * Gson target for the remote condition_event JSON, wrapping the dollar event.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * 远程配置中的条件事件
 */
public class ConditionEvent {

    private DollarEvent dollarEvent;

    public DollarEvent getDollarEvent() {
        return dollarEvent;
    }
}

package com.lanrato.riversdk.core.purchase.strategy;

import com.lanrato.riversdk.core.purchase.listener.LimitStrategy;

/**
 * 开放超限支付
 */
public class OpenLimitedStrategy implements LimitStrategy {
}

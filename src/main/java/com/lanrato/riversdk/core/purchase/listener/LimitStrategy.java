package com.lanrato.riversdk.core.purchase.listener;

/**
 * 超限策略
 */
public interface LimitStrategy {
}

/*
 * Base for the steps PurchaseChain runs when a flow ends, each given a shared ActionContext and
 * typed data. The name is accepted but not stored.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;

import com.lanrato.riversdk.core.purchase.PurchaseChain;

/**
 * 支付流程结束时执行的动作
 */
public abstract class ResultAction<T> {

    /**
     * @param name 动作名(仅作标识)
     */
    public ResultAction(String name) {
    }

    public abstract void run(ActionContext actionContext, T data);

    /**
     * 动作执行时的上下文: 当前页面、所属流程及流程的结果(code 1 为成功)
     */
    public static class ActionContext {
        public Activity activity;
        public PurchaseChain chain;
        public int code;
        public String message;
    }
}

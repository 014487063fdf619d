/*
 * Tracking contract. Raw trackEvent overloads take an event name with an action key, or only a key
 * that serves as the name, while typed methods describe SDK actions such as login, binding,
 * purchase, server entry, sharing, UI display and load timing. withAnalytics narrows reporting to
 * one platform, registerTrackEventListener adds an observer, and hasReportedEvent asks whether a
 * name was reported before.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.ServerInfo;
import com.lanrato.riversdk.core.monitor.analytics.IRiverDataAnalytics;
import com.lanrato.riversdk.core.monitor.listener.ITrackEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;

/**
 * 数据打点事件处理
 */
public interface IEventHandler {

    /**
     * Lets callers build report-once events by checking the name before tracking it.
     */
    boolean hasReportedEvent(String eventName);
    void registerTrackEventListener(ITrackEventListener listener);
    ICustomEventHandler withAnalytics(IRiverDataAnalytics analytics);
    /**
     * Three-argument forms take an event name plus an action key; the two-argument forms use the
     * key itself as the event name.
     */
    void trackEvent(String eventName, String key, String value);
    void trackEvent(String eventName, String key, Map<String, Object> values);
    void trackEvent(String key, String value);
    void trackEvent(String key, Map<String, Object> values);
    /**
     * All error fields arrive as strings, including the duration.
     */
    void trackNetErrorEvent(String url, String errorCode, String duration, String errorDesc);
    void trackGameEvent(String page, String element, String extra);
    void trackSDKInit();
    void trackShowPrivacy();
    void trackCallLogin(String loginMethod);
    void trackLoginCallback(String result);
    void trackCallBind(String bindMethod);
    void trackBindCallback(String result);
    void trackCallPurchase(PurchaseInfo purchaseInfo);
    /**
     * paymentType is a free string here, unlike the platform enum that the failure methods take.
     */
    void trackConcretePurchase(PurchaseInfo purchaseInfo, String paymentType);
    void trackAddServer(ServerInfo serverInfo);
    void trackShare(SocialType socialType, String result);
    void trackInvite(SocialType socialType, String result);
    void trackUserCenter(String afterAction);
    void trackPlayTime();
    void trackNetWorkLoadTime(Map<String, Object> netWorkInfo);
    void trackWebLoadTime(Map<String, Object> webParams);
    void trackUIShow(Object ui);
    void trackViewClick(Object source, View target);
    void trackSDKRegister(UserType userType);
    /**
     * Takes a day count, which the implementation folds into the event name.
     */
    void trackUserActiveDays(int activeDays);
    void trackFirstPurchase(PurchaseInfo purchaseInfo);
    void trackNDollars(float dollarCount);
    void trackLoginFailed(UserType userType, int errorCode, String errorMsg);
    void trackRegisterFailed(int errorCode, String errorMsg);
    /**
     * There are two purchase-failure forms: one takes a code and message, the other a free-form
     * map of error details.
     */
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform paymentType, int errorCode, String errorMsg);
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform paymentType, Map<String,Object> errorInfo);
    void trackWebLoadError(String url, String errorMsg, int errorCode);
    void trackAddServerFailed(ServerInfo serverInfo, int errorCode, String errorMsg);
}

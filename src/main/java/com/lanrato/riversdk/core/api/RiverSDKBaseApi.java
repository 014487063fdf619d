/*
 * Contract between the RiverSDKApi facade and each channel implementation: init, login and account
 * binding, server reports, views, events, sharing, purchases and Activity lifecycle forwarding.
 * Every method except sqSDKhasLogin is void, so where a method takes an SDKCallback or
 * ShowViewCallback, its outcome comes back through it.
 */
package com.lanrato.riversdk.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

/**
 * SDK 对游戏提供的接口，由各渠道实现（RiverSDKBaseApiImpl 的子类）
 */
public interface RiverSDKBaseApi {

    /**
     * Two init forms: this one takes no callback, the next reports through one.
     */
    void sqSDKInit(Activity activity);

    void sqSDKInit(Activity activity, SDKCallback callback);

    void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    void sqSDKGoogleLogin(Activity activity, SDKCallback callback);

    void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    /**
     * Bind and unbind take the same UserType to name the account type.
     */
    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);

    void sqSDKSetSwitchAccountCallback(SDKCallback callback);

    /**
     * The shorter form sends just the server ID; the longer one adds the role ID and name.
     */
    void sqSDKReportServerCode(Activity activity, String serverID);

    void sqSDKReportServerCode(Activity activity, String serverID, String roleID, String roleName);

    void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback);

    void sqSDKReportGoogleEvent(Context context, String eventIdentifier, String eventInfo);

    void sqSDKReportFacebookEvent(Context context, String eventName, double purchaseAmount, String currency);

    void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    void sqSDKFacebookShare(Activity activity, String shareContent, String sserverID, String sroleID,
                            String sroleName, String sOtherChannel, SDKCallback callback);

    void sqSDKPresentFacebookSocialCenter(Activity activity, String sserverID, String sroleID, String sroleName);

    /**
     * Takes no Context or callback, unlike the other event calls.
     */
    void sqSDKTrackGameEvent(String page, String element, String extra);

    /**
     * Eight positional strings come before the callback; implementations and callers must agree on
     * their order.
     */
    void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId,
                            String productId, String cpOrderId, String remark, SDKCallback callback);

    void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String content, String link,
                               String imagePath, SDKCallback callback);

    /**
     * Synchronous query and the only non-void method.
     */
    boolean sqSDKhasLogin();

    void sqSDKRequestGoogleSkuDetail(Activity context, List<String> skuList, SDKCallback callback);

    void sqSDKSetLocalLanguage(Activity activity, int sdkLanguage);

    /**
     * The lifecycle hooks mirror Activity callbacks and receive the Activity as an argument.
     */
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    /**
     * Mirrors Activity.onActivityResult, with the Activity added as the first argument.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

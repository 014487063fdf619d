/*
 * Facade the game calls: getInstance keeps one wrapper per channel ID, and each wrapper forwards
 * every interface call unchanged to the implementation that RiverSDKTransfer returns for that
 * channel. It adds no state or checks of its own, so argument handling, threading and callback
 * timing are whatever the channel implementation does. Lifecycle and activity-result events reach
 * the implementation only when the game passes them through these methods from its own Activity.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.route.RiverSDKTransfer;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 对外入口：RiverSDKApi.getInstance(channelId)。每个渠道一个实例，
 * 调用转发给 RiverSDKTransfer 按渠道创建的实现（如 jp37 的 JPSDKApi）。
 */
public class RiverSDKApi implements RiverSDKBaseApi {

    /**
     * Keyed by channel ID and guarded by synchronizing on the map itself; entries are never
     * removed, so each wrapper lives for the whole process.
     */
    private static final Map<String, RiverSDKApi> INSTANCES = new HashMap<String, RiverSDKApi>();

    /**
     * Fixed at construction; if RiverSDKTransfer returns null, every call here throws
     * NullPointerException.
     */
    private final RiverSDKBaseApi api;

    private RiverSDKApi(String channelId) {
        // The transfer lookup runs inside the getInstance lock, once per channel ID.
        api = RiverSDKTransfer.getRiverSDKApi(channelId);
    }

    public static RiverSDKApi getInstance(String channelId) {
        synchronized (INSTANCES) {
            RiverSDKApi instance = INSTANCES.get(channelId);
            // Example: two getInstance("jp37") calls return the same wrapper, while a different ID
            // creates a second wrapper with its own lookup.
            if (instance == null) {
                instance = new RiverSDKApi(channelId);
                INSTANCES.put(channelId, instance);
            }
            return instance;
        }
    }

    @Override
    public void sqSDKInit(Activity activity) {
        // The overload without a callback is forwarded as is; any completion report depends on the
        // channel implementation.
        api.sqSDKInit(activity);
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback) {
        api.sqSDKInit(activity, callback);
    }

    @Override
    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        // Login calls pass the callback through untouched; the wrapper neither waits for the
        // result nor inspects it.
        api.sqSDKAutoLogin(activity, callback);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        api.sqSDKGoogleLogin(activity, callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        api.sqSDKTwitterLogin(activity, callback);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        api.sqSDKPresentLoginView(activity, callback);
    }

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Bind and unbind forward the same UserType argument to the implementation without
        // checking it.
        api.sqSDKBindPlatform(activity, userType, callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        api.sqSDKUnbindPlatform(activity, userType, callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // The wrapper keeps no reference to the callback; holding it is up to the implementation.
        api.sqSDKSetSwitchAccountCallback(callback);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID) {
        // This overload carries only the server ID; the next one also carries the role ID and
        // name.
        api.sqSDKReportServerCode(activity, serverID);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverID, String roleID, String roleName) {
        api.sqSDKReportServerCode(activity, serverID, roleID, roleName);
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback) {
        api.sqSDKPresentFAQView(activity, showViewCallback);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String eventIdentifier, String eventInfo) {
        api.sqSDKReportGoogleEvent(context, eventIdentifier, eventInfo);
    }

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double purchaseAmount, String currency) {
        // purchaseAmount is passed as a double with no rounding or currency check.
        api.sqSDKReportFacebookEvent(context, eventName, purchaseAmount, currency);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback) {
        api.sqSDKPresentNoticeView(context, callback);
    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String shareContent, String sserverID, String sroleID, String sroleName, String sOtherChannel, SDKCallback callback) {
        api.sqSDKFacebookShare(activity, shareContent, sserverID, sroleID, sroleName, sOtherChannel, callback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String sserverID, String sroleID, String sroleName) {
        api.sqSDKPresentFacebookSocialCenter(activity, sserverID, sroleID, sroleName);
    }

    @Override
    public void sqSDKTrackGameEvent(String page, String element, String extra) {
        api.sqSDKTrackGameEvent(page, element, extra);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, SDKCallback callback) {
        // The purchase arguments are forwarded in the declared order; swapping two strings still
        // compiles but sends the wrong values, so keep the interface's order.
        api.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark, callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String content, String link, String imagePath, SDKCallback callback) {
        api.sqSDKShareToSocialAPP(activity, socialType, content, link, imagePath, callback);
    }

    @Override
    public boolean sqSDKhasLogin() {
        // The only call that returns a value, read from the implementation on each call.
        return api.sqSDKhasLogin();
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity context, List<String> skuList, SDKCallback callback) {
        // The parameter is typed Activity even though it is named context.
        api.sqSDKRequestGoogleSkuDetail(context, skuList, callback);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int sdkLanguage) {
        // The language is an int code that only the implementation interprets.
        api.sqSDKSetLocalLanguage(activity, sdkLanguage);
    }

    @Override
    public void onCreate(Activity activity) {
        // Lifecycle hooks: the wrapper registers no lifecycle callbacks, so these run only when
        // the game calls them from the matching Activity methods.
        api.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        api.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        api.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        api.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        api.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        api.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        api.onRestart(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results from other activities reach the channel's handlers only through this forward.
        api.onActivityResult(activity, requestCode, resultCode, data);
    }
}

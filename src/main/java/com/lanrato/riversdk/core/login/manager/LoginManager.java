/*
 * Runs third-party sign-in and sign-out for Facebook, Google and Twitter, then hands the
 * platform's tokens to server-login methods that subclasses supply. getAuthHandler creates one
 * AuthHandler per platform on first use and keeps it in a map, so the same object that starts a
 * sign-in later gets the activity result. loginWithPlatform calls the handler with auth type 0,
 * picks token keys out of the result Bundle by platform, and calls the matching abstract login
 * method with the caller's callback. logoutPlatform uses auth type 1. onActivityResult forwards
 * results to all three handlers. The static helpers read the login flag held by UserInformation
 * and sort user types.
 */
package com.lanrato.riversdk.core.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler;
import com.lanrato.riversdk.functions.googleplay.handler.GoogleAuthHandler;
import com.lanrato.riversdk.functions.twitter.TwitterApi;
import com.lanrato.riversdk.functions.twitter.handler.TwitterAuthHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录管理类
 */
public abstract class LoginManager {

    /**
     * 判断用户是否已经登录
     * true 已经登录，false 用户还未登录
     **/
    public static boolean hasLogin() {
        // True only after something calls setLoginStatus(true) on the singleton;
        // resetUserInformation puts it back to false.
        return UserInformation.getInstance().getLoginStatus();
    }

    /**
     * 判断当前登录类型是否为第三方登录
     */
    public static boolean isThirdPlatLogin(UserType userType) {
        // A null type counts as not third-party instead of being compared.
        if (userType == null) {
            return false;
        }

        // Enum identity checks: any other constant, such as NULL_TYPE, gives false.
        return UserType.FACEBOOK_TYPE == userType || UserType.TWITTER_TYPE == userType
                || UserType.GOOGLE_TYPE == userType;
    }

    /**
     * The platform auth handlers, made on first use and kept, so a started sign-in gets its
     * activity result.
     */
    private final Map<UserType, AuthHandler> authHandlers = new HashMap<UserType, AuthHandler>();

    /**
     * Subclass hook: loginWithPlatform passes the sign-in Bundle's "accessToken" and
     * "businessToken" values, which are null if the key is absent, and the caller's callback
     * unchanged.
     */
    protected abstract void loginWithFacebook(Activity activity, String token, String businessToken,
                                              boolean isRelogin, ResultCallback<Map<String, String>> callback);

    /**
     * ssoCode receives the Bundle's "authCode" value and token receives its "idToken" value.
     */
    protected abstract void loginWithGoogle(Activity activity, String ssoCode, String token,
                                            boolean isRelogin, ResultCallback<Map<String, String>> callback);

    /**
     * All four strings come from the TwitterApi key constants in the sign-in Bundle.
     */
    protected abstract void loginWithTwitter(Activity activity, String userId, String userName, String authToken, String authSecret,
                                             boolean isRelogin, ResultCallback<Map<String, String>> callback);

    /**
     * Only writes a log line; for example, level 2 and error "x" logs "login error level = 2 error
     * = x".
     */
    public static void reportError(Context context, int level, String tag, String error) {
        LogHelper.e(tag, "login error level = " + level + " error = " + error);
    }

    /**
     * Synchronized, so two threads cannot each build a handler for the same type. Unsupported
     * types return null and are not stored, so each call checks again. For example, the first
     * GOOGLE_TYPE call builds a GoogleAuthHandler and later calls return that same object.
     */
    public synchronized AuthHandler getAuthHandler(UserType userType) {
        AuthHandler handler = authHandlers.get(userType);
        if (handler == null) {
            if (userType == UserType.FACEBOOK_TYPE) {
                handler = new FacebookAuthHandler();
            } else if (userType == UserType.GOOGLE_TYPE) {
                handler = new GoogleAuthHandler();
            } else if (userType == UserType.TWITTER_TYPE) {
                handler = new TwitterAuthHandler();
            } else {
                return null;
            }
            authHandlers.put(userType, handler);
        }
        return handler;
    }

    /**
     * Signs in on the platform (auth type 0), then logs in to the server with the platform's
     * tokens. A failed sign-in is onError with its code (an empty message becomes the network
     * notice); a cancelled one is onError(-1) with the cancel text.
     */
    public void loginWithPlatform(final Activity activity, final UserType userType, final boolean isRelogin,
                                  Bundle bundle, final ResultCallback<Map<String, String>> callback) {
        // The Config is built from the type's toString(), and the caller's Bundle goes to the
        // handler unchanged.
        getAuthHandler(userType).auth(activity, new PlatformInfo.Config(userType.toString()), 0, bundle, new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The enum value chooses which result keys are read; any type other than Facebook
                // or Google falls through to the Twitter branch.
                if (userType == UserType.FACEBOOK_TYPE) {
                    loginWithFacebook(activity, result.getString("accessToken"), result.getString("businessToken"), isRelogin, callback);
                } else if (userType == UserType.GOOGLE_TYPE) {
                    loginWithGoogle(activity, result.getString("authCode"), result.getString("idToken"), isRelogin, callback);
                } else {
                    // The Twitter user id and name are passed but not sent; token and secret are sent.
                    loginWithTwitter(activity, result.getString(TwitterApi.LOGIN_USERID), result.getString(TwitterApi.LOGIN_USERNAME),
                            result.getString(TwitterApi.LOGIN_TOKEN), result.getString(TwitterApi.LOGIN_SECRET), isRelogin, callback);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onError(code, StringUtils.isEmpty(msg)
                        ? activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice")) : msg);
            }

            @Override
            public void onCancel() {
                callback.onError(-1, activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text")));
            }
        });
    }

    /**
     * Platform logout (auth type 1). Types without a platform succeed at once. A failure is
     * onError(code, "[code]msg"). The callback may be null.
     */
    public void logoutPlatform(Activity activity, UserType userType, final ResultCallback<Map<String, String>> callback) {
        // One empty map that every success path returns, so callers never receive logout data.
        final Map<String, String> ret = new HashMap<String, String>();
        AuthHandler handler = getAuthHandler(userType);
        if (handler == null) {
            if (callback != null) {
                // Success code 1 here and on the platform path below.
                callback.onSuccess(1, ret);
            }
            return;
        }
        handler.auth(activity, new PlatformInfo.Config(userType.toString()), 1, new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                if (callback != null) {
                    callback.onSuccess(1, ret);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    // For example, code 5 with msg "denied" arrives as onError(5, "[5]denied").
                    callback.onError(code, "[" + code + "]" + msg);
                }
            }

            @Override
            public void onCancel() {
                // A cancel goes through onFailure, so it arrives as onError(-1, "[-1]cancel") and
                // gets the same null check.
                onFailure(-1, "cancel");
            }
        });
    }

    /**
     * Hands an activity result to every platform handler; each acts only on its own request.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // getAuthHandler builds a missing handler for each of these three types, so this loop
        // never gets null even before any sign-in has run.
        for (UserType userType : new UserType[]{UserType.FACEBOOK_TYPE, UserType.GOOGLE_TYPE, UserType.TWITTER_TYPE}) {
            getAuthHandler(userType).onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}

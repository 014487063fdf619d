/*
 * Signs in a game player through one of several login routes and hands the result back to the
 * caller and to the SDK's switch-account listener. Public entry points (doLoginAction,
 * loginWithLastType, resumeSwitchAccount, switchAccount) check the network, pick a route, build a
 * signed POST request and send it. Every server reply goes through handleLoginCallback, which
 * saves the profile and bind info through JPLoginDao on success or chooses a retry or failure path
 * on error. Shared state lives in the UserInformation, SDKInformation, JPUserInformation and
 * JPLoginDao singletons, which these methods read and write in turn. Logout clears that state and
 * then signs out of the third-party platform.
 */
package com.lanrato.riversdk.jp37.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.AccountBindInfoCallback;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.manager.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.jp37.view.MFDialog;
import com.lanrato.riversdk.jp37.view.ProtocolDialog;
import com.lanrato.riversdk.jp37.view.WelcomeDialog;
import com.lanrato.riversdk.jp37.web.JPWebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JPLoginManagerImpl extends LoginManager {
    /**
     * Keys read from the DataBundle that doSwitchAccountAction and resumeSwitchAccount receive:
     * the target login type, and the code and password for a migrate-code login.
     */
    public static final String USER_TYPE_KEY = "USERTYPE";
    public static final String MIGRATE_CODE_KEY = "MIGRATE_CODE";
    public static final String MIGRATE_CODE_PWD_KEY = "MIGRATE_CODE_PWD";
    public static final String FB_LOGIN_BEHAVIOR_KEY = "FB_LOGINBEHAVIOR";

    public static final String LOG_TAG = "JPLoginManagerImpl";
    /**
     * Values of the server's ERROR_CODE field that mean the platform session is no longer valid;
     * handleTwitterError and handleFacebookError react to them by logging out and starting that
     * platform's login again.
     */
    public static final String TWITTER_ERROR_CODE = "89";
    public static final String FACEBOOK_ERROR_CODE = "190";

    /**
     * Holder idiom: the JVM creates INSTANCE only when getInstance first touches InstanceHolder,
     * and class loading makes that creation thread-safe without locks.
     */
    private static final class InstanceHolder {
        private static final JPLoginManagerImpl INSTANCE = new JPLoginManagerImpl();
    }

    public static JPLoginManagerImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * isRelogin marks a login from a cached session; only then may handleLoginError retry or
     * re-prompt. Without a network the callback gets onError(10001) with a localized notice and no
     * request is sent.
     */
    public void doLoginAction(final Activity activity, final UserType loginType,
                              final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, "doLoginAction loginType = " + loginType);
        if (!NetUtil.hasNetwork(activity)) {
            callback.onError(10001, activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice")));
            return;
        }

        // Only the anonymous route and the three platform routes are handled here. Facebook,
        // Twitter and Google each start from an empty Bundle. Migrate-code login is reached only
        // through doSwitchAccountAction.
        switch (loginType) {
            case ANYNOMOUS_TYPE:
                loginAnonymous(activity, isRelogin, callback);
                break;
            case FACEBOOK_TYPE:
                loginWithPlatform(activity, loginType, isRelogin, new Bundle(), callback);
                break;
            case TWITTER_TYPE:
                loginWithPlatform(activity, loginType, isRelogin, new Bundle(), callback);
                break;
            case GOOGLE_TYPE:
                loginWithPlatform(activity, loginType, isRelogin, new Bundle(), callback);
                break;
            default:
                break;
        }
    }

    /**
     * Reached only from resumeSwitchAccount, after the target platform has been logged out, so
     * every route here passes isRelogin as false and a failure goes straight to onFailure with no
     * retry.
     */
    private void doSwitchAccountAction(final Activity activity,
                                       final DataBundle params, final ResultCallback<Map<String, String>> callback) {
        UserType loginType = UserType.toUserType(params.getStringData(USER_TYPE_KEY));
        LogHelper.i(LOG_TAG, "doSwitchAccountAction loginType = " + loginType);
        if (!NetUtil.hasNetwork(activity)) {
            callback.onError(10001, activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice")));
            return;
        }

        switch (loginType) {
            case ANYNOMOUS_TYPE:
                loginAnonymous(activity, false, callback);
                break;

            case FACEBOOK_TYPE:
                // Only Facebook gets the caller's whole data bundle; the other platforms start
                // from an empty one.
                Bundle fbBundle = params == null ? new Bundle() : params.getData();
                loginWithPlatform(activity, loginType, false, fbBundle, callback);
                break;

            case TWITTER_TYPE:
                loginWithPlatform(activity, loginType, false, new Bundle(), callback);
                break;

            case GOOGLE_TYPE:
                loginWithPlatform(activity, loginType, false, new Bundle(), callback);
                break;

            case MIGRATE_CODE:
                // Both values come from the same bundle that named the login type;
                // loginWithMigrateCode passes them to the server unchanged.
                loginWithMigrateCode(activity, params.getStringData(MIGRATE_CODE_KEY),
                        params.getStringData(MIGRATE_CODE_PWD_KEY), callback);
                break;

            default:
                break;
        }
    }

    /**
     * A stored type that is empty or equal to NULL_TYPE's string (as clearLoginData writes after
     * logout) means no earlier session, so a fresh anonymous login runs with isRelogin false. Any
     * other stored type is replayed with isRelogin true.
     */
    public void loginWithLastType(final Activity activity, final ResultCallback<Map<String, String>> callback) {
        String lastLoginType = JPLoginDao.getInstance().getUserType(activity);
        boolean isRelogin = false;
        UserType loginType = UserType.NULL_TYPE;
        if (StringUtils.isEmpty(lastLoginType) || UserType.NULL_TYPE.toString().equals(lastLoginType)) {
            loginType = UserType.ANYNOMOUS_TYPE;
        } else {
            isRelogin = true;// 有缓存登录过才传true
            loginType = UserType.toUserType(lastLoginType);
        }

        // 拓展码登录作为正常游客登录，游客帐号作为登录类型保存
        if (loginType == UserType.MIGRATE_CODE) {
            loginType = UserType.ANYNOMOUS_TYPE;
            // The stored type is rewritten as well, so later calls read ANYNOMOUS_TYPE straight
            // from storage instead of converting the migrate-code type again.
            JPLoginDao.getInstance().setUserType(activity, UserType.ANYNOMOUS_TYPE);
        }
        doLoginAction(activity, loginType, isRelogin, callback);
    }

    /**
     * The device login id is the only credential. The same value is sent as both loginId and gpid.
     */
    private void loginAnonymous(final Activity activity,
                                final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        UserInformation.getInstance().setThirdPlatform("mac");
        // -------拼接参数
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretkey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginID = SDKInformation.getInstance().getLoginId();
        // First run: build the id from DeviceUUIDFactory and save it. loginWithMigrateCode reads this
        // saved id back when SDKInformation has none.
        if (StringUtils.isEmpty(loginID)) {
            DeviceUUIDFactory loginIdHelper = new DeviceUUIDFactory(activity);
            loginID = loginIdHelper.getDeviceUUID().toString();
            JPLoginDao.getInstance().setLoginId(activity, loginID);
        }
        String gpid = loginID;
        // Signature input is plain concatenation with no separators: loginId "abc", gameCode "g1",
        // timeStamp "100" and key "k" give SignUtils.sign("abcg1100k"). The server must rebuild
        // the string in this same order.
        String sign = SignUtils.sign(loginID + gameCode + timeStamp + secretkey);

        Bundle startparams = new Bundle();
        startparams.putString("loginId", loginID);
        startparams.putString("timeStamp", timeStamp);
        startparams.putString("gpid", gpid);
        startparams.putString("gameCode", gameCode);
        startparams.putString("gameId", gameID);
        startparams.putString("sign", sign);
        RequestEntity reqParams = new RequestEntity(startparams);
        // 发起登录,直接
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject result) {
                handleLoginCallback(activity, UserType.ANYNOMOUS_TYPE, result, isRelogin, callback);
            }

            @Override
            public void callbackError(final String error) {
                // Every request failure is reported with category 2 and a route label ("dirlogin"
                // here) before the caller gets onError(10001, error). Server replies that arrive
                // but carry a non-1 result take the callbackSuccess path instead.
                LoginManager.reportError(activity.getApplicationContext(), 2, "dirlogin", error);
                callback.onError(10001, error);
            }
        };
        // 登录请求
        String url = "https://login.example/direct_login";
        DoRequestUtil.getInstance().doPostRequest(activity,
                url, reqParams, true, netCallback);
    }

    /**
     * Called through LoginManager once the Facebook SDK has produced a token. The request carries
     * both the access token and the business token.
     */
    @Override
    protected void loginWithFacebook(final Activity activity, final String token,
                                     final String businessToken, final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        UserInformation.getInstance().setThirdPlatform("fb");
        String timeStamp = ActivityUtils.getTimeStamp();
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        // The signing order (appId, businessToken, token, gameCode, timeStamp, SECRETKEY) differs
        // from the order the fields are put into the bundle. Only this concatenation order matters
        // to the signature.
        String sign = SignUtils.sign(appId + businessToken
                + token + gameCode + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));

        final Bundle startparams = new Bundle();
        startparams.putString("accessToken", token);
        startparams.putString("appId", appId);
        startparams.putString("businessToken", businessToken);
        startparams.putString("timeStamp", timeStamp);
        startparams.putString("gameCode", gameCode);
        startparams.putString("gameId", gameID);
        startparams.putString("sign", sign);
        RequestEntity reqParams = new RequestEntity(startparams);
        String url = "https://login.example/facebook";
        DoRequestUtil.getInstance().doPostRequest(activity, url, reqParams, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject result) {
                handleLoginCallback(activity, UserType.FACEBOOK_TYPE, result, isRelogin, callback);
            }

            @Override
            public void callbackError(final String error) {
                LoginManager.reportError(activity.getApplicationContext(), 2, "facebook", error);
                callback.onError(10001, error);
            }
        });
    }

    /**
     * ssoCode is sent as "code" and token as "idToken"; both open the signature string, ahead of
     * gameCode, timeStamp and SECRETKEY.
     */
    @Override
    protected void loginWithGoogle(final Activity activity, final String ssoCode,
                                   final String token, final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        UserInformation.getInstance().setThirdPlatform("google");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String sign = SignUtils.sign(ssoCode + token + gameCode + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));
        final Bundle startparams = new Bundle();
        startparams.putString("code", ssoCode);
        startparams.putString("idToken", token);
        startparams.putString("timeStamp", timeStamp);
        startparams.putString("gameCode", gameCode);
        startparams.putString("gameId", gameID);
        startparams.putString("sign", sign);
        RequestEntity reqParams = new RequestEntity(startparams);
        String url = "https://login.example/google";
        DoRequestUtil.getInstance().doPostRequest(activity, url, reqParams, true, new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(final JSONObject result) {
                        handleLoginCallback(activity, UserType.GOOGLE_TYPE, result, isRelogin, callback);
                    }

                    @Override
                    public void callbackError(final String error) {
                        LoginManager.reportError(activity.getApplicationContext(), 2, "google", error);
                        callback.onError(10001, error);
                    }
                });
    }

    /**
     * The signature is authToken + authSecret + gameCode + timeStamp + SECRETKEY. userId and
     * userName are not sent.
     */
    @Override
    protected void loginWithTwitter(final Activity activity, final String userId,
                                    final String userName, final String authToken, final String authSecret,
                                    final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        // The platform tag is set before the request is sent, so UserInformation already names
        // this route while the request is in flight, whatever its outcome.
        UserInformation.getInstance().setThirdPlatform("tw");
        final String timeStamp = ActivityUtils.getTimeStamp();
        // 游戏信息
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String sign = SignUtils.sign(authToken
                + authSecret + gameCode + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY"));
        // ---------- 将信息放入
        final Bundle startparams = new Bundle();
        startparams.putString("timeStamp", timeStamp);
        startparams.putString("authToken", authToken);
        startparams.putString("authSecret", authSecret);
        startparams.putString("gameCode", gameCode);
        startparams.putString("gameId", gameID);
        startparams.putString("sign", sign);
        RequestEntity reqParams = new RequestEntity(startparams);
        String url = "https://login.example/twitter";
        DoRequestUtil.getInstance().doPostRequest(activity, url, reqParams, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject result) {
                handleLoginCallback(activity, UserType.TWITTER_TYPE, result, isRelogin, callback);
            }

            @Override
            public void callbackError(final String error) {
                LoginManager.reportError(activity.getApplicationContext(), 2, "twitter", error);
                callback.onError(10001, error);
            }
        });
    }

    /**
     * isRelogin is fixed to false, so a failed migrate-code login always ends in onFailure(0, msg)
     * with no retry. The password is sent but is not part of the signature, which is migrateCode +
     * loginID + gameCode + timeStamp + secretkey.
     */
    private void loginWithMigrateCode(final Activity activity,
                                      final String migrateCode, final String migratePw, final ResultCallback<Map<String, String>> callback) {
        // Unlike loginAnonymous, this route never creates a login id. It reuses the id held in
        // SDKInformation or the one loginAnonymous saved in JPLoginDao on its first run.
        UserInformation.getInstance().setThirdPlatform("migrate_code");
        final boolean isRelogin = false;
        // -------拼接参数
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameID = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretkey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String loginID = SDKInformation.getInstance().getLoginId();
        if (StringUtils.isEmpty(loginID)) {
            loginID = JPLoginDao.getInstance().getLoginId(activity);
        }
        String sign = SignUtils.sign(migrateCode + loginID + gameCode + timeStamp + secretkey);
        Bundle startparams = new Bundle();
        startparams.putString("timeStamp", timeStamp);
        startparams.putString("code", migrateCode);
        startparams.putString("pw", migratePw);
        startparams.putString("loginId", loginID);
        startparams.putString("gameCode", gameCode);
        startparams.putString("gameId", gameID);
        startparams.putString("sign", sign);

        RequestEntity reqParams = new RequestEntity(startparams);
        // 发起登录,直接
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject result) {
                // Routed through handleMigrateCodeCallback rather than straight to
                // handleLoginCallback, so a successful reply can also raise the migrate-code flag.
                handleMigrateCodeCallback(activity, result, isRelogin, callback);
            }

            @Override
            public void callbackError(final String error) {
                LoginManager.reportError(activity.getApplicationContext(),
                        2,
                        "migrate_code", error);
                callback.onError(10001, error);
            }
        };

        // 登录请求
        String url = "https://login.example/migrate_code";
        DoRequestUtil.getInstance().doPostRequest(activity, url, reqParams, true, netCallback);
    }

    /**
     * When the reply's result is 1, the migrate-code login flag is raised before the shared
     * handling runs. showExtendCodeBindNotice reads that flag later and clears it after showing
     * its dialog once.
     */
    private void handleMigrateCodeCallback(final Activity activity,
                                           final JSONObject loginResultInner, final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, " handleMgCodeLoginCallbackSucc  result = "
                + (loginResultInner == null ? "null" : String.valueOf(loginResultInner.optInt("result"))));
        if (loginResultInner != null) {
            int result = loginResultInner.optInt("result");
            if (result == 1) {
                JPLoginDao.getInstance().setMigrateCodeLoginState(activity, true);
            }
        }
        handleLoginCallback(activity, UserType.MIGRATE_CODE,
                loginResultInner, isRelogin, callback);
    }

    /**
     * optInt gives 0 when "result" is missing, so a reply without it counts as an error. A null
     * reply ends in onFailure(0, "") with no retry.
     */
    private void handleLoginCallback(final Activity activity,
                                     final UserType userType, final JSONObject loginResultInner,
                                     final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(LOG_TAG, " handleCallbackSuccess userType = " + userType
                + " result = " + (loginResultInner == null ? "null" : String.valueOf(loginResultInner.optInt("result"))));

        JSONObject loginResultData = null;
        if (loginResultInner != null) {
            int result = loginResultInner.optInt("result");
            String msg = loginResultInner.optString("msg");
            loginResultData = loginResultInner.optJSONObject("data");

            // The three JPLoginDao writes run before notifyLoginSuccess, so the caller's onSuccess
            // runs only after the login channel, the in-memory profile and the bind info have been
            // saved.
            if (result == 1) {
                // 保存登录渠道
                JPLoginDao.getInstance().updateUserProfileInApps(activity.getApplicationContext(),
                        userType, loginResultData);
                // 保存登录信息: 登录类型、用户信息等
                JPLoginDao.getInstance().updateUserProfileInMemory(activity.getApplicationContext(), "", "", userType);
                // 保存绑定信息
                JPLoginDao.getInstance().saveBindInfo(activity.getApplicationContext(), userType, loginResultData);
                notifyLoginSuccess(userType, msg, loginResultData, callback);
            } else {
                handleLoginError(activity, userType, msg, loginResultData, isRelogin, callback);
            }
        } else {
            callback.onFailure(0, "");
        }
    }

    /**
     * Copies the fields the SDK needs out of the reply's data object into a string map keyed in
     * upper case, which dispatchResult and buildResultMap later read. org.json's optString yields
     * "" for any missing field. The result code passed on is always 1.
     */
    private void notifyLoginSuccess(final UserType userType, final String msg, final JSONObject loginResultData,
                                    final ResultCallback<Map<String, String>> callback) {
        Map<String, String> ret = new HashMap<String, String>();

        String uid = loginResultData.optString("UID");
        String timeStamp = loginResultData.optString("TIMESTAMP");
        String loginAccount = loginResultData.optString("LOGIN_ACCOUNT");
        String gameToken = loginResultData.optString("GAME_TOKEN");
        String loginToken = loginResultData.optString("LOGIN_TOKEN");

        ret.put("USER_TYPE", userType.toString());
        ret.put("UID", uid);
        ret.put("msg", msg);
        ret.put("TIMESTAMP", timeStamp);
        ret.put("LOGIN_ACCOUNT", loginAccount);
        ret.put("GAME_TOKEN", gameToken);
        ret.put("LOGIN_TOKEN", loginToken);
        //本次登录绑定信息
        ret.put("IS_BIND_GP", loginResultData.optString("IS_BIND_GP"));
        ret.put("IS_BIND_FB", loginResultData.optString("IS_BIND_FB"));
        ret.put("IS_BIND_TW", loginResultData.optString("IS_BIND_TW"));
        ret.put("GP_NAME", loginResultData.optString("GP_NAME"));
        ret.put("FB_NAME", loginResultData.optString("FB_NAME"));
        ret.put("TW_NAME", loginResultData.optString("TW_NAME"));
        callback.onSuccess(1, ret);
    }

    /**
     * Retries apply only to a cached session (isRelogin) whose reply carried a data object. A
     * first-time login, or a reply with no data, fails at once with the server message.
     */
    private void handleLoginError(final Activity activity,
                                  final UserType userType, final String msg, final JSONObject loginResultData,
                                  final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        // 可以重试
        if (isRelogin && loginResultData != null) {
            String errorCode = loginResultData.optString("ERROR_CODE");
            // ERROR_CODE "1" on a third-party route, as decided by isThirdPlatLogin, falls back to
            // an anonymous login. Other codes get a platform-specific check for Twitter and
            // Facebook. Anything else becomes onFailure(0, msg).
            if ("1".equals(errorCode) && isThirdPlatLogin(userType)) {
                // 以游客身份重试登录，并登出渠道账号
                retryLogin(activity, userType, isRelogin, callback);
            } else {
                // 直接提示错误
                if (userType == UserType.TWITTER_TYPE) {
                    handleTwitterError(activity, errorCode, msg, isRelogin, callback);
                } else if (userType == UserType.FACEBOOK_TYPE) {
                    handleFacebookError(activity, errorCode, msg, isRelogin, callback);
                } else {
                    callback.onFailure(0, msg);
                }
            }
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * The anonymous login takes over the caller's callback, so the caller is told the outcome of
     * the guest login rather than of the failed platform login.
     */
    private void retryLogin(final Activity context, final UserType userType, final boolean isRelogin,
                            final ResultCallback<Map<String, String>> callback) {
        loginAnonymous(context, isRelogin, callback);

        // relogin is called as soon as the anonymous request has been started, not from its
        // callback. Its result is dropped by the empty callback, so logging out of the platform
        // never affects what the caller is told.
        relogin(context, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(final int code, final Map<String, String> result) {}

            @Override
            public void onFailure(final int code, final String msg) {}

            @Override
            public void onError(final int code, final String msg) {}
        });
    }

    private void handleFacebookError(final Activity activity, final String code,
                                     final String msg, final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        // Facebook已登出,需要拉起登录界面重新登录
        if (FACEBOOK_ERROR_CODE.equals(code)) {
            // For Facebook, relogin logs out through logoutPlatform and calls onSuccess
            // immediately. The login flow therefore restarts straight after the logout, keeping
            // the original isRelogin value and callback.
            relogin(activity, UserType.FACEBOOK_TYPE,
                    new ResultCallback<Map<String, String>>() {

                        @Override
                        public void onSuccess(final int code, final Map<String, String> result) {
                            loginWithPlatform(activity, UserType.FACEBOOK_TYPE, isRelogin,
                                    new Bundle(), callback);
                        }

                        @Override
                        public void onError(final int code, final String error) {
                            callback.onError(code, error);
                        }

                        @Override
                        public void onFailure(final int code, final String error) {
                            callback.onFailure(code, error);
                        }
                    });

        } else {
            callback.onFailure(0, msg);
        }
    }

    private void handleTwitterError(final Activity activity, final String code,
                                    final String msg, final boolean isRelogin, final ResultCallback<Map<String, String>> callback) {
        // twitter已登出,需要拉起登录界面重新登录
        if (TWITTER_ERROR_CODE.equals(code)) {
            // Twitter does the same reset as the Facebook path but in a direct way: log out with
            // no callback, then start a new Twitter login with the caller's callback.
            logoutPlatform(activity, UserType.TWITTER_TYPE, null);
            loginWithPlatform(activity, UserType.TWITTER_TYPE, isRelogin,
                    new Bundle(), callback);
        } else {
            callback.onFailure(0, msg);
        }
    }

    /**
     * Reports the auto-login flag kept by JPLoginDao; the login flow itself never consults it.
     */
    public boolean isAccountSaved(final Context context) {
        return JPLoginDao.getInstance().getAutoLoginFlag(context);
    }

    /**
     * Local login data is cleared before the platform logout, so the session is already gone
     * locally even if the platform logout reports an error.
     */
    public void logout(final Context context, final UserType userType, final ResultCallback<Map<String, String>> callback) {
        clearLoginData(context);
        relogin(context, userType, callback);
    }

    private void clearLoginData(final Context context) {
        UserInformation.getInstance().resetUserInformation();
        JPUserInformation.getInstance().clearCache();
        JPLoginDao.getInstance().clearUserInfo(context);
        JPLoginDao.getInstance().setLoginStatus(context, false);
        // Writing NULL_TYPE makes the next loginWithLastType take the fresh anonymous path with
        // isRelogin false.
        JPLoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    /**
     * The context must be an Activity, because it is cast without a check. Google hands the
     * callback to logoutPlatform, which reports completion itself. Facebook and Twitter log out
     * with no callback and then report onSuccess(1, empty map) at once. Other types skip the
     * platform logout and only report success. A null callback is skipped in every branch except
     * Google's, where it goes to logoutPlatform as is.
     */
    public void relogin(final Context context, final UserType userType, final ResultCallback<Map<String, String>> callback) {
        HashMap<String, String> ret = new HashMap<String, String>();
        Activity activity = (Activity) context;
        switch (userType) {
            case GOOGLE_TYPE:
                logoutPlatform(activity, userType, callback);
                break;
            case FACEBOOK_TYPE:
                logoutPlatform(activity, userType, null);
                if (null != callback) {
                    callback.onSuccess(1, ret);
                }
                break;
            case TWITTER_TYPE:
                logoutPlatform(activity, userType, null);
                if (null != callback) {
                    callback.onSuccess(1, ret);
                }
                break;
            default:
                if (null != callback) {
                    callback.onSuccess(1, ret);
                }
                break;

        }
    }

    /**
     * Logs out the platform named in the bundle before switching to it, so the switch starts a new
     * platform sign-in instead of reusing a cached platform session. Failure or error from the
     * logout is passed on and the switch does not run.
     */
    public void resumeSwitchAccount(final Activity activity,
                                    final DataBundle params, final ResultCallback<Map<String, String>> callback) {
        UserType type = UserType.toUserType(params.getStringData(USER_TYPE_KEY));
        relogin(activity, type, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(final int code, final Map<String, String> result) {
                doSwitchAccountAction(activity, params, callback);
            }

            @Override
            public void onFailure(final int code, final String msg) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onError(final int code, final String msg) {
                callback.onError(code, msg);
            }
        });
    }

    /**
     * Does nothing when no SWITCH listener is registered. On success the listener gets the
     * converted login map first and the welcome dialog follows. Any other result reaches the
     * listener as code 0 with only the message.
     */
    public void onSwitchAccountResult(final Activity activity, final int result, final String msg, final Map<String, String> resultMap) {
        AccountBindInfoCallback switchCallback = SDKCallbackInstance.getInstance()
                .getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (null != switchCallback) {
            if (result == 1) {
                dispatchResult(resultMap, switchCallback);

                showWelcomeDialogWithCallback(activity, new WelcomeDialog.OnFinishListener() {
                    @Override
                    public void onFinished() {
                        // The dialog may be shown over the SDK's web page. When it closes, that
                        // page is finished so the game screen comes back; any other activity is
                        // left open.
                        if (null != activity && activity instanceof WebViewActivity) {
                            activity.finish();
                        }
                    }
                });
            } else {
                Map<String, String> ret = new HashMap<String, String>();
                ret.put("msg", msg);
                switchCallback.onResult(0, ret);
            }
        }
    }

    /**
     * Shows nothing when the activity is not valid or no listener is given. Every "MVFN:"
     * occurrence is removed from the account name before it is displayed. The SDK logo is hidden
     * only when the RiverSDK.HideSDKLogo meta flag is true; it defaults to false.
     */
    public static void showWelcomeDialogWithCallback(final Activity activity,
                                                     final WelcomeDialog.OnFinishListener listener) {
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (null != listener) {
            String name = UserInformation.getInstance().getLoginAccount().replace("MVFN:", "");
            WelcomeDialog dialog = new WelcomeDialog(activity, listener);
            dialog.hideLogo(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .show(name);
        }
    }

    /**
     * Same dialog as showWelcomeDialogWithCallback, without a finish listener, so nothing runs
     * when it closes.
     */
    public static void showWelcomeDialog(final Activity activity) {
        if (null != activity && ActivityUtils.isActivityValid(activity)) {
            String name = UserInformation.getInstance().getLoginAccount().replace("MVFN:", "");
            WelcomeDialog dialog = new WelcomeDialog(activity);
            dialog.hideLogo(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .show(name);
        }
    }

    /**
     * Shows the protocol dialog only for a valid activity. The caller's DialogCallback receives
     * the user's choice.
     */
    public static void showMessageDialog(final Activity activity, final DialogCallback callback) {
        if (null != activity && ActivityUtils.isActivityValid(activity)) {
            ProtocolDialog protocolDialog = new ProtocolDialog(activity, callback);
            protocolDialog.setLogoHidden(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .showDialog();
        }
    }

    /**
     * The notice appears only after a migrate-code login, while the current user is anonymous and
     * has no Google, Facebook or Twitter binding (a binding counts only when its flag is exactly
     * "1").
     */
    public static void showExtendCodeBindNotice(final Activity activity) {
        boolean isFirstMigrateCodeLogin = JPLoginDao.getInstance().getMigrateCodeLoginState(activity);
        boolean isBindGp = "1".equals(JPUserInformation.getInstance().getIsBindGp());
        boolean isBindFb = "1".equals(JPUserInformation.getInstance().getIsBindFb());
        boolean isBindTw = "1".equals(JPUserInformation.getInstance().getIsBindTw());
        if (isFirstMigrateCodeLogin
                && UserInformation.getInstance().getUserType() == UserType.ANYNOMOUS_TYPE
                && !isBindFb && !isBindGp && !isBindTw
                && ActivityUtils.isActivityValid(activity)) {
            String noticeContent = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_notice"));
            String confirm = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_bind_account"));
            String cancel = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_not_bind_account"));

            MFDialog dialog = new MFDialog(activity);
            dialog.setContent(noticeContent).setCanceled(true)
                    .setHideLogo(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .setClickListener(confirm, cancel, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Confirming opens the user-center bind page; cancelling only closes
                            // the dialog.
                            JPWebViewLauncher.openWebPage(activity, WebViewUtil.WebType.USERCENTER_BIND, null);
                        }
                        @Override
                        public void onCancel() {}
                    });
            dialog.show();
            // The flag is cleared right after show, so the notice appears once per migrate-code
            // login even if the user ignores it.
            JPLoginDao.getInstance().setMigrateCodeLoginState(activity, false);
        }
    }

    /**
     * Always runs a fresh anonymous login with isRelogin false, so a failure comes back at once
     * with no retry. The outcome goes to onSwitchAccountResult: on success with a localized
     * success message, on failure with a fixed localized failure text in place of the server's,
     * and on error with the original code and message.
     */
    public void switchAccount(final Activity activity, UserType userType, String isLogout) {
        ResultCallback<Map<String, String>> anonyLoginCall = new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> result) {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_success"));
                onSwitchAccountResult(activity, 1, msg, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_fail"));
                onSwitchAccountResult(activity, code, msg, null);
            }

            @Override
            public void onError(int code, String msg) {
                onSwitchAccountResult(activity, code, msg, null);
            }
        };
        doLoginAction(activity, UserType.ANYNOMOUS_TYPE, false, anonyLoginCall);
    }

    /**
     * USER_TYPE, written by notifyLoginSuccess, is turned back into a UserType so the outgoing map
     * reports the type that produced the login. The listener always receives code 1.
     */
    public void dispatchResult(final Map<String, String> loginInfo,
                               final AccountBindInfoCallback callback) {
        if (callback != null) {
            UserType userType = UserType.toUserType(loginInfo.get("USER_TYPE"));
            Map<String, String> data = buildResultMap(userType, loginInfo);
            callback.onResult(1, data);
        }
    }

    /**
     * Renames the internal upper-case keys to the names the game receives. GAME_TOKEN is sent as
     * "sign" and UID as "userId". Device type, game code and publishing channel are added from
     * SDKInformation, not taken from the login reply.
     */
    public Map<String, String> buildResultMap(final UserType userType,
                                              final Map<String, String> resultData) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("userType", userType.toString());
        data.put("msg", resultData.get("msg"));
        data.put("userId", resultData.get("UID"));
        data.put("sign", resultData.get("GAME_TOKEN"));
        data.put("timeStamp", resultData.get("TIMESTAMP"));
        data.put("device", SDKInformation.getInstance().getDeviceType());
        data.put("gameCode", SDKInformation.getInstance().getSdkConfigMap()
                .getStringData("GAMECODE"));
        data.put("channelId",SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
        data.put("is_gp_bind", resultData.get("IS_BIND_GP"));
        data.put("is_fb_bind", resultData.get("IS_BIND_FB"));
        data.put("is_tw_bind", resultData.get("IS_BIND_TW"));
        data.put("gp_name", resultData.get("GP_NAME"));
        data.put("fb_name", resultData.get("FB_NAME"));
        data.put("tw_name", resultData.get("TW_NAME"));
        return data;
    }

}

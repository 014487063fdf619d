/*
 * Runs the sign-in flows for anonymous device, Facebook, Twitter, Google Play and migrate-code
 * accounts through a passport server. It also handles logout, account switching and the dialogs
 * shown after login. A public entry point checks the network and picks a flow by UserType.
 * Third-party flows first get credentials from the provider wrapper, then POST them with an MD5
 * signature. Every server reply goes through handleCallbackSuccess. A success stores the profile
 * through JPLoginDao and fills a flat result map. A failure during auto-login may retry,
 * re-authorize or fall back to anonymous login. The shared state is the UserInformation and
 * SDKInformation singletons and the values JPLoginDao persists.
 */
package com.lanrato.riversdk.jp37.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.BaseCallback;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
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
import com.lanrato.riversdk.core.webveiew.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;
import com.lanrato.riversdk.functions.twitter.TwitterApi;
import com.lanrato.riversdk.jp37.login.dao.JPLoginDao;
import com.lanrato.riversdk.jp37.utils.JPWebViewUtil;
import com.lanrato.riversdk.jp37.view.MFDialog;
import com.lanrato.riversdk.jp37.view.ProtocolDialog;
import com.lanrato.riversdk.jp37.view.WelcomeDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, so the class holds no instance state; it reads and writes only the
 * singletons and the DAO, and each login request reports back only through the ResultCallback
 * handed to it.
 */
public class JPLoginManagerImpl extends LoginManager {
    public static final String TAG = "JPLoginManagerImpl";

    /**
     * Keys that switchAccount and doSwitchAccountAction read from the caller's DataBundle: the
     * target login type, the Facebook login behavior, and the migrate code with its password.
     */
    public static final String USERTYPE = "USERTYPE";
    public static final String FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR";
    public static final String MIGRATE_CODE = "MIGRATE_CODE";
    public static final String MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD";

    /**
     * Facebook access token过期
     */
    public static final String FACEBOOK_TOKEN_EXPIRE_CODE="190";

    /**
     * Twitter session过期
     */
    public static final String TWITTER_SESSION_EXPIRE_CODE="89";

    /**
     * 用户主动登陆
     * 1.游客(mac)登陆
     * 2.Facebook登陆
     * 3.Twitter登陆
     * 4.GooglePlay登陆
     * @param activity
     * @param loginType
     * @param callback
     */
    public static void doLoginAction(Activity activity,UserType loginType,boolean isAutoLogin,ResultCallback<Map<String,String>> callback){
        // Entry point for explicit and automatic login; isAutoLogin is carried to the server-reply
        // handlers, where it decides whether a failed reply may trigger a retry or fallback.
        LogHelper.i(TAG,"doLoginAction loginType = "+loginType);
        // With no network, no request is sent; the caller gets code 0 and the localized network
        // error text right away.
        if (!NetUtil.hasNetwork(activity)) {
            String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
            callback.onError(0, msg);
            return;
        }

        // MIGRATE_CODE and NULL_TYPE have no case here, so only the four listed types start a flow
        // from this method.
        switch (loginType) {
            case ANYNOMOUS_TYPE:
                directLogin(activity, isAutoLogin, callback);
                break;
            case FACEBOOK_TYPE:
                // Normal login always passes Facebook login behavior 1; only the switch-account
                // path lets the caller choose another value.
                facebookAuth(activity, isAutoLogin, 1, callback);
                break;
            case TWITTER_TYPE:
                twitterAuth(activity, isAutoLogin, callback);
                break;
            case GOOGLE_TYPE:
                googlePlayAuth(activity, isAutoLogin, callback);
                break;
        }
    }

    /**
     * 切换登陆
     * @param activity
     * @param dataBundle
     * @param callback
     */
    public static void doSwitchAccountAction(Activity activity, DataBundle dataBundle, ResultCallback<Map<String,String>> callback){
        // The bundle's USERTYPE string picks the flow, and this is the only path that can reach
        // migrate-code login.
        UserType loginType=UserType.toUserType(dataBundle.getStringData(USERTYPE));
        LogHelper.i(TAG,"doSwitchAccountAction loginType = "+loginType);
        // Same network precondition as doLoginAction: with no connection, onError(0, message) is
        // called and nothing else happens.
        if (!NetUtil.hasNetwork(activity)) {
            String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice"));
            callback.onError(0, msg);
            return;
        }

        // Switching is always treated as a manual login, so a failed server reply goes straight to
        // onError with no automatic retry or fallback.
        boolean isAotoLogin=false;
        switch (loginType) {
            case ANYNOMOUS_TYPE:
                directLogin(activity, isAotoLogin, callback);
                break;
            case FACEBOOK_TYPE:
                // Unlike doLoginAction, the Facebook login behavior comes from the bundle under
                // FB_LOGINBEHAVIOR.
                int fbLoginBehavior=dataBundle.getIntData(FB_LOGINBEHAVIOR);
                facebookAuth(activity, isAotoLogin, fbLoginBehavior, callback);
                break;
            case TWITTER_TYPE:
                twitterAuth(activity, isAotoLogin, callback);
                break;
            case GOOGLE_TYPE:
                googlePlayAuth(activity, isAotoLogin, callback);
                break;
            // Migrate-code login needs both the code and its password from the bundle; both are
            // passed on to the server unchanged.
            case MIGRATE_CODE:
                String migrate_code=dataBundle.getStringData(MIGRATE_CODE);
                String pwd=dataBundle.getStringData(MIGRATE_CODE_PWD);
                migrateCodeLogin(activity, migrate_code, pwd, callback);
                break;
        }
    }

    /**
     * 自动登陆（上一次登陆方式）
     * 1.本地记录了登陆方式,就用该方式自动登陆
     * 2.上次是迁移码登陆,改用游客登陆
     * 3.否则，就直接用游客登陆
     * @param activity
     * @param callback
     */
    public static void doAutoLoginAction(Activity activity, ResultCallback<Map<String,String>> callback){
        // The last login type is read back as the string JPLoginDao stored; nothing stored and
        // NULL_TYPE (which clearLoginInfo writes on logout) count the same.
        String strUserType = JPLoginDao.getInstance().getUserType(activity);
        UserType curUserType = UserType.NULL_TYPE;
        boolean isAutoLogin = true;
        // With no remembered type, login falls back to an anonymous account with isAutoLogin
        // false, so failures are not retried. For example, after logout the stored NULL_TYPE leads
        // here.
        if(StringVerifyUtil.isEmpty(strUserType) || UserType.NULL_TYPE.toString().equals(strUserType)){
            isAutoLogin = false;
            curUserType = UserType.ANYNOMOUS_TYPE;
        }else{
            curUserType = UserType.toUserType(strUserType);
        }

        // A migrate code is single-use input, not something to replay, so a remembered
        // MIGRATE_CODE is turned into anonymous login and the stored type is overwritten to match.
        if(curUserType == UserType.MIGRATE_CODE){
            curUserType = UserType.ANYNOMOUS_TYPE;
            JPLoginDao.getInstance().setUserType(activity,UserType.ANYNOMOUS_TYPE);
        }
        // In every case the chosen type goes through doLoginAction, so the network check and the
        // dispatch are shared.
        doLoginAction(activity,curUserType,isAutoLogin,callback);
    }

    /**
     * 直接用anonymous direct进行登陆
     * 没有gpid时,生成设备UUID作为gpid并保存
     * @param loginCallback
     */
    private static synchronized void directLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String,String>> loginCallback) {
        // Records the platform name on UserInformation before the request, so it is already set
        // when the server reply is handled.
        String thirdPlatformName="mac";
        UserInformation.getInstance().setThirdPlatform(thirdPlatformName);
        // The same timestamp string goes into the signature and the timeStamp field, so the server
        // can rebuild the signature from the values it receives.
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // gpid is both the device identity and the loginId. If SDKInformation has none, a device
        // UUID is made and stored through the DAO, which is where migrateCodeLogin looks when
        // SDKInformation is empty.
        String gpid = SDKInformation.getInstance().getGpid();
        if(StringVerifyUtil.isEmpty(gpid)) {
            gpid = (new DeviceUUIDFactory(activity)).getDeviceUUID().toString();
            JPLoginDao.getInstance().setGPId(activity,gpid);
        }
        String loginId=gpid;
        // The signature is the MD5 of loginId + gameCode + timestamp + secretKey joined as plain
        // strings. For example, loginId "abc", gameCode "g1", timestamp "1000" and key "k" give
        // MD5("abcg11000k"). The secret key only takes part in the hash and is never put in the
        // request.
        String sign = loginId + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("loginId", loginId);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gpid", gpid);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);
        String url = "https://passport.example/direct_login";
        // The reply is handled asynchronously; static synchronized locks this class only while the
        // request is being built and sent, not while the reply is handled.
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity,UserType.ANYNOMOUS_TYPE,response,isAutoLogin,loginCallback);
            }

            @Override
            public void callbackError(String error) {
                // Transport failures use code 0 and pass the network layer's error text through
                // unchanged.
                loginCallback.onError(0,error);
            }
        };
        // The fourth argument is true here and in every other login POST in this class.
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    /**
     * 拉起Facebook授权
     *
     * @param callback
     * @param loginBehavior
     */
    private static synchronized void facebookAuth(final Activity activity,
                                     final boolean isAutoLogin,
                                     int loginBehavior,
                                     final ResultCallback<Map<String,String>> callback) {
        // Starts Facebook authorization; the passport request is sent only after the wrapper's
        // onSuccess, so a cancel or failure never contacts the passport server.
        FacebookWrapper.getInstance().facebookLogin(activity, false, loginBehavior, new FacebookWrapper.FBCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                String accessToken = result.getString("accessToken");
                // The business token is the fixed text "businessToken", and that same value is
                // used in both the signature and the request field.
                String businessToken = "businessToken";
                facebookLogin(activity, accessToken, businessToken, isAutoLogin, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                // A blank provider message is replaced by the localized network error text, so the
                // caller always gets something to show.
                String display_msg =
                        StringVerifyUtil.isEmpty(msg) ? activity.getString(ResourceUtils.getStringId(activity, "k1_network_error_notice")) : msg;
                callback.onError(0, display_msg);
            }

            @Override
            public void onCancel() {
                String msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_cancel_text"));
                // Cancel reports -1, while failures report 0, so callers can tell the user backing
                // out apart from an error.
                callback.onError(-1, msg);
            }
        });
    }

    public static synchronized void facebookLogin(final Activity activity, String accessToken, String businessToken,
                                                  final boolean isAutoLogin, final ResultCallback<Map<String,String>> callback) {
        String thirdPlatformName = "fb";
        UserInformation.getInstance().setThirdPlatform(thirdPlatformName);
        String timestamp = CommonUtils.getSystemTimeMillis();
        String facebook_appid = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The Facebook signature chains appId + businessToken + accessToken + gameCode + timestamp
        // + secretKey in exactly this order; the order must match the server, or the signature
        // check fails.
        String sign = facebook_appid + businessToken + accessToken + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("accessToken", accessToken);
        requestBundle.putString("appId",facebook_appid);
        requestBundle.putString("businessToken",businessToken);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);
        String url = "https://passport.example/facebook";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                // Every successful reply goes through the shared handler tagged FACEBOOK_TYPE,
                // which decides between success and failure from the reply's result field.
                handleCallbackSuccess(activity,UserType.FACEBOOK_TYPE,response,isAutoLogin,callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(0,error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    /**
     * Google登錄
     *
     * @param callback
     */
    private static synchronized void googlePlayAuth(final Activity activity,
                                                    final boolean isAutoLogin,
                                                    final ResultCallback<Map<String,String>> callback) {
        // The server client id comes from a string resource found by name through ResourceUtils;
        // the same lookup is repeated in platformLogout for Google sign-out.
        String server_client_id =
                activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
        GPLoginProxy.getInstance().login(activity, server_client_id, new GPLoginProxy.LoginCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                String authCode = bundle.getString("authCode");
                String idToken = bundle.getString("idToken");
                // Both the auth code and the ID token go to the server, and both are part of the
                // signature.
                googlePlayLogin(activity, authCode, idToken, isAutoLogin, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onError(code, msg);
            }
        });
    }

    public static synchronized void googlePlayLogin(final Activity activity, String authCode, String idToken,
                                                    final boolean isAutoLogin, final ResultCallback<Map<String,String>> callback) {
        String thirdPlatformName = "google";
        UserInformation.getInstance().setThirdPlatform(thirdPlatformName);
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The Google signature concatenates authCode + idToken + gameCode + timestamp + secretKey;
        // a null token would be joined as the text "null".
        String sign = authCode + idToken + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("code", authCode);
        requestBundle.putString("idToken", idToken);
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);
        String url = "https://passport.example/google";

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity,UserType.GOOGLE_TYPE,response,isAutoLogin,callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(0,error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    /**
     * 拉起Twitter授权
     *
     * @param callback
     */
    private static synchronized void twitterAuth(final Activity activity,
                                     final boolean isAutoLogin,
                                     final ResultCallback<Map<String,String>> callback) {
        // Twitter returns user id, name, token and secret in one Bundle. Only the token and secret
        // are sent to the server; the id and name are passed to twitterLogin but not used there.
        TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle bundle) {
                String userId = bundle.getString("LOGIN_USERID");
                String userName = bundle.getString("LOGIN_USERNAME");
                String token = bundle.getString("LOGIN_TOKEN");
                String secret = bundle.getString("LOGIN_SECRET");
                twitterLogin(activity, userId, userName, token, secret, isAutoLogin, callback);
            }

            @Override
            public void onFailed(String msg) {
                // Twitter failures carry no provider code, so the caller always gets 0 with the
                // provider's message.
                callback.onError(0,msg);
            }
        });
    }

    public static synchronized void twitterLogin(final Activity activity, String userId, String userName, String token, String secret,
                                                 final boolean isAutoLogin, final ResultCallback<Map<String,String>> callback) {
        String thirdPlatformName = "twitter";
        UserInformation.getInstance().setThirdPlatform(thirdPlatformName);
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The Twitter signature hashes token + secret + gameCode + timestamp + secretKey.
        String sign = token + secret + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("authToken", token);
        requestBundle.putString("authSecret", secret);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);
        String url = "https://passport.example/twitter";

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                handleCallbackSuccess(activity,UserType.TWITTER_TYPE,response,isAutoLogin,callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(0,error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    /**
     * 账号迁移码
     *
     * @param migrate_code
     */
    private static synchronized void migrateCodeLogin(final Activity activity, String migrate_code, String pwd, final ResultCallback<Map<String,String>> callback) {
        // Sets the platform to "migrate_code" before sending, the same way the other flows set
        // their own platform names.
        String thirdPlatformName = "migrate_code";
        UserInformation.getInstance().setThirdPlatform(thirdPlatformName);
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The migrate code is tied to this device's gpid. The SDKInformation value comes first and
        // the DAO copy is used when it is empty; unlike directLogin, no new UUID is made here.
        String gpid = SDKInformation.getInstance().getGpid();
        if(StringVerifyUtil.isEmpty(gpid)){
            gpid = JPLoginDao.getInstance().getGPId(activity);
        }
        // The password is sent in the request but is not part of the signature; only the code,
        // gpid, gameCode, timestamp and secret are hashed.
        String sign = migrate_code + gpid + gameCode + timestamp + secretKey;
        String encryptionSign = MD5Util.getMd5(sign);

        Bundle requestBundle = new Bundle();
        requestBundle.putString("timeStamp", timestamp);
        requestBundle.putString("code", migrate_code);
        requestBundle.putString("pw", pwd);
        requestBundle.putString("loginId", gpid);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("sign", encryptionSign);
        RequestEntity httpRequestEntity = new RequestEntity(requestBundle);
        String url = "https://passport.example/migrate_code";

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                // isAutoLogin is passed as false, so a failed migrate-code reply goes straight to
                // onError with no recovery.
                handleMgCodeLoginCallbackSucc(activity,response,false,callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(0,error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    /**
     * 迁移码登陆返回后的处理
     * 1.登陆成功时记录迁移码登陆状态
     * 2.按通用登陆结果处理
     * @param activity
     * @param response
     */
    private static void handleMgCodeLoginCallbackSucc(Activity activity,JSONObject response,
                                                      boolean isAutoLogin,ResultCallback<Map<String,String>> callback){
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc " + " result = " + (response == null ? "null" : String.valueOf(response.optInt("result"))));
        // On result 1, sets the one-time migrate-code flag that showBindedTips reads and then
        // clears; this happens before the general success handling below.
        if(response != null){
            int code = response.optInt("result");
            if(code == 1){
                JPLoginDao.getInstance().setMigrateCodeLoginState(activity,true);
            }
        }
        // Success or failure, the reply then goes through the common handler as MIGRATE_CODE,
        // which stores the profile and builds the result map.
        handleCallbackSuccess(activity,UserType.MIGRATE_CODE,response,isAutoLogin,callback);
    }

    /**
     * 处理登陆回调
     * @param activity
     * @param type
     * @param response
     */
    private static void handleCallbackSuccess(Activity activity,UserType type,JSONObject response,boolean isAutoLogin,ResultCallback<Map<String,String>> callback){
        LogHelper.i(TAG, " handleCallbackSuccess " + " userType = "+type +" result = " + (response == null ? "null" : String.valueOf(response.optInt("result"))));
        if(response != null){
            // Only result 1 counts as success; optInt returns 0 when the field is missing, so a
            // reply without result is treated as a failure.
            int code = response.optInt("result");
            String message = response.optString("msg");
            JSONObject dataObject = response.optJSONObject("data");
            // Order matters: the profile and bind info are stored before the caller's onSuccess
            // runs, so code in that callback already sees the new state in the DAO and
            // UserInformation.
            if(code == 1){
                //1.更新本地登陆状态
                JPLoginDao.getInstance().updateUserProfileInApps(activity,type,dataObject);
                //2.更新绑定信息
                JPLoginDao.getInstance().updateUserBindInfo(type,dataObject);
                //3.登陆成功
                loginSuccessCallback(type,message,dataObject,callback);
            }else{
                // The server's msg text and data object are passed on, so the failure handler can
                // read ERROR_CODE from data.
                loginFailedCallback(activity,type,message,dataObject,isAutoLogin,callback);
            }
        }

    }

    /**
     * 登陆成功回调
     * @param userType
     * @param msg
     * @param dataObject
     */
    private static void loginSuccessCallback(UserType userType,String msg,JSONObject dataObject,ResultCallback<Map<String,String>> callback){
        //登陆成功进行回调
        Map<String,String> params = new HashMap<String,String>();
        // Copies the server's data fields into a flat map under the same upper-case keys; missing
        // fields become empty strings through optString. switchAccountCallback2Game later reads
        // these same keys.
        String userId = dataObject.optString("UID");
        String timestamp = dataObject.optString("TIMESTAMP");
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        // USER_TYPE is the UserType's toString form, the same string form doAutoLoginAction
        // compares against the stored type.
        params.put("USER_TYPE",userType.toString());
        params.put("UID",userId);
        params.put("msg",msg);
        params.put("TIMESTAMP",timestamp);
        params.put("LOGIN_ACCOUNT",loginAccount);
        params.put("GAME_TOKEN",gameToken);
        params.put("LOGIN_TOKEN",loginToken);
        // Successful logins always report status 1.
        callback.onSuccess(1,params);
    }

    /**
     * 登陆失败操作
     * @param type
     * @param msg
     * @param data
     */
    private static void loginFailedCallback(Activity activity,UserType type,String msg,JSONObject data,
                                            boolean isAutoLogin,ResultCallback<Map<String,String>> callback){
        // Recovery is tried only during auto-login when a data object is present; otherwise the
        // server message goes to onError with code 0.
        if(isAutoLogin && data != null){
            String error_code = data.optString("ERROR_CODE");
            // ERROR_CODE "1" means the server has no session for this third-party login (see
            // handleLoginErrorCode1). When isThirdPlatLogin accepts the type, login falls back to
            // anonymous; that check comes before the per-platform expiry checks.
            if("1".equals(error_code) && isThirdPlatLogin(type)){
                handleLoginErrorCode1(activity,type,isAutoLogin,callback);
            }else if(type == UserType.TWITTER_TYPE){
                handleTwitterRequestFailed(activity,error_code,msg,isAutoLogin,callback);
            }else if(type == UserType.FACEBOOK_TYPE){
                handleFacebookRequestFailed(activity,error_code,msg,isAutoLogin,callback);
            }else {
                callback.onError(0, msg);
            }
        }else{
            callback.onError(0, msg);
        }
    }

    /**
     * 三方未登录，服务器错误码为1
     */
    private static void handleLoginErrorCode1(final Activity activity,final UserType userType,final boolean isAutoLogin,ResultCallback<Map<String,String>> callback){
        //三方登陆状态未找到,改用游客登陆,并主动三方登出
        directLogin(activity, isAutoLogin, callback);
        //主动三方登出
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            // Anonymous login was already started above with the caller's callback. This provider
            // sign-out runs right after it, and its outcome is ignored, so it cannot affect the
            // result the caller sees.
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {

            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }
        });
    }

    /**
     * 处理Facebook验证失败的情况
     * @param error_code
     * @param msg
     */
    private static void handleFacebookRequestFailed(final Activity activity,String error_code,String msg
                                                    ,final boolean isAutoLogin,final ResultCallback<Map<String,String>> callback){
        // Only ERROR_CODE "190" leads to re-authorization: the Facebook session is logged out,
        // then authorization runs again with behavior 1 and the same callback and auto-login flag.
        if(FACEBOOK_TOKEN_EXPIRE_CODE.equals(error_code)){
            platformLogout(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> params) {
                    facebookAuth(activity,isAutoLogin,1,callback);
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    // If the logout fails, the logout's message is reported instead of the
                    // original server message.
                    callback.onError(0, errorMsg);
                }
            });

        }else{
            callback.onError(0, msg);
        }
    }

    /**
     * 处理Twitter验证失败的情况
     * @param error_code
     * @param msg
     */
    private static void handleTwitterRequestFailed(final Activity activity,String error_code,String msg,
                                                   final boolean isAutoLogin,final ResultCallback<Map<String,String>> callback){
        // On ERROR_CODE "89" the cached Twitter session is cleared before authorizing again, so
        // the user is asked to sign in afresh instead of reusing the stale session.
        if(TWITTER_SESSION_EXPIRE_CODE.equals(error_code)){
            TwitterApi.getInstance().clearActiveSession();
            twitterAuth(activity,isAutoLogin,callback);
        }else{
            callback.onError(0, msg);
        }
    }

    /**
     * Only reads the persisted flag; clearLoginInfo sets it to false on logout.
     */
    public static boolean canAutoLogin(Context context) {
        return JPLoginDao.getInstance().getAutoLoginFlag(context);
    }

    /**
     * 登出
     *
     * @param context
     * @param logoutCallback
     */
    public static void logout(Context context, UserType userType, ResultCallback<Map<String,String>> logoutCallback) {
        // Local login data is cleared before the provider sign-out starts, so even if the provider
        // logout fails, the local state is already reset.
        clearLoginInfo(context);
        platformLogout(context, userType, logoutCallback);
    }

    /**
     * 清理用户登陆痕迹、相关登陆数据
     * @param context
     */
    private static void clearLoginInfo(Context context){
        UserInformation.getInstance().resetUserInformation();
        UserInformation.getInstance().setLoginAccount(null);
        // Clears the auto-login flag and stored credentials, and sets the type to NULL_TYPE;
        // doAutoLoginAction then treats the next start as a fresh anonymous login.
        JPLoginDao.getInstance().setAutoLoginFlag(context, false);
        JPLoginDao.getInstance().setAccount(context, "");
        JPLoginDao.getInstance().setPwd(context, "");
        JPLoginDao.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    /**
     * 第三方登出
     * @param context
     * @param userType
     * @param logoutCallback
     */
    public static void platformLogout(Context context, UserType userType, ResultCallback<Map<String,String>> logoutCallback){
        // One empty map is shared by every success report in this method; logout never returns
        // data.
        final Map<String,String> map = new HashMap<String,String>();
        switch (userType) {
            // Facebook and Twitter sign-out report success right away. Google reports only when
            // its proxy calls back, and any other type, including anonymous and migrate code,
            // succeeds with nothing to sign out of.
            case FACEBOOK_TYPE:
                FacebookWrapper.getInstance().logoutByFB();
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, map);
                }
                break;
            case TWITTER_TYPE:
                TwitterApi.getInstance().clearActiveSession();
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, map);
                }
                break;
            case GOOGLE_TYPE:
                // For GOOGLE_TYPE the context must be an Activity, because it is cast here; the
                // other types accept any Context.
                final Activity activity = (Activity) context;
                //GPS登出
                String server_client_id = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
                GPLoginProxy.getInstance().logout(activity, server_client_id, new GPLoginProxy.LoginCallback() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        if (logoutCallback != null) {
                            logoutCallback.onSuccess(1, map);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (logoutCallback != null) {
                            // The Google error text is prefixed with its code in brackets, for
                            // example code 12 and "failed" give "[12]failed", and the same code is
                            // passed as the status.
                            String errorMsg = "[" +code +"]"+msg;
                            logoutCallback.onError(code, errorMsg);
                        }
                    }
                });
                break;
            default:
                // Every branch checks logoutCallback for null before calling it, so passing null
                // is allowed.
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, map);
                }
                break;
        }
    }

    /**
     * 切换账号 根据USERTYPE来判断平台,因为平台的处理各有不同
     * 先登出对应平台,再重新登录
     *
     * @param dataBundle 把要做登录的用户参数都打包进去
     * @param callback
     */
    public static void switchAccount(final Activity activity, final DataBundle dataBundle, final ResultCallback<Map<String,String>> callback) {
        // The type to sign out of is the target type from the bundle, read under the same USERTYPE
        // key that doSwitchAccountAction reads.
        final UserType userType = UserType.toUserType(dataBundle.getStringData(USERTYPE));
        //先登出,然後再做登錄
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> params) {
                // The new login starts only after the provider sign-out succeeds; for anonymous or
                // migrate-code targets, the default branch above continues at once.
                doSwitchAccountAction(activity,dataBundle,callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // A failed sign-out stops the switch and passes the logout's status and message to
                // the caller.
                callback.onError(statusCode, errorMsg);
            }
        });
    }

    /**
     * 切换账号回调
     * @param activity
     * @param code
     * @param errorMsg
     * @param login_params
     */
    public static void switchAccountCallback2Game(Activity activity,int code, String errorMsg, Map<String,String> login_params){
        // Does nothing when the game has not registered a SWITCH callback.
        BaseCallback switch_callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        if (switch_callback != null) {
            Map<String, String> callbackParams = new HashMap<String, String>();
            // login_params is read only on success, so failure callers can pass null, as reLogin
            // does.
            if (code == 1) {
                callbackParams.put("userType", login_params.get("USER_TYPE"));
                callbackParams.put("msg", login_params.get("msg"));
                callbackParams.put("userId", login_params.get("UID"));
                // Renames the internal login keys to the game-facing ones; for example, GAME_TOKEN
                // is sent as sign and UID as userId, and device, gameCode and channelId are added
                // from SDK data.
                callbackParams.put("sign", login_params.get("GAME_TOKEN"));
                callbackParams.put("timeStamp", login_params.get("TIMESTAMP"));
                callbackParams.put("device", SDKInformation.getInstance().getDeviceType());
                callbackParams.put("gameCode",SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE"));
                callbackParams.put("channelId", SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform"));
                switch_callback.onResult(1, callbackParams);

                //回调成功后显示弹出层
                showWelcomeToast(activity,new WelcomeDialog.FinishCallback() {
                    // The game is told the result before the welcome dialog appears; when the
                    // dialog finishes, the activity is closed only if it is a WebViewActivity.
                    @Override
                    public void onFinished() {
                        if (activity != null && activity instanceof WebViewActivity) {
                            activity.finish();
                        }
                    }
                });
            } else {
                // On failure the game gets only msg, with code 0.
                callbackParams.put("msg", errorMsg);
                switch_callback.onResult(0, callbackParams);
            }
        }
    }

    /**
     * onActivityResult,在这里统一处理各自平台的回调
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded to all three providers, and each one decides whether
        // the request code belongs to it.
        FacebookWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        GPLoginProxy.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void showWelcomeToast(Activity activity,WelcomeDialog.FinishCallback callback) {
        // The dialog appears only when the activity passes CommonUtils.isValidActivity and a
        // finish callback is given; with a null callback nothing is shown.
        if(activity != null && CommonUtils.isValidActivity(activity) && callback != null) {
            // The login account is shown with every occurrence of the literal "MVFN:" removed.
            String account = UserInformation.getInstance().getLoginAccount().replace("MVFN:", "");
            WelcomeDialog dialog = new WelcomeDialog(activity, callback);
            dialog.hideLogo(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .show(account);
        }
    }

    /**
     * Same as the overload above, but without a finish callback, so nothing runs when the dialog
     * closes.
     */
    public static void showWelcomeToast(Activity activity) {
        if(activity != null && CommonUtils.isValidActivity(activity)) {
            String account = UserInformation.getInstance().getLoginAccount().replace("MVFN:", "");
            WelcomeDialog dialog = new WelcomeDialog(activity);
            dialog.hideLogo(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .show(account);
        }
    }

    /**
     * 显示协议弹出层
     * @param activity
     * @param listener
     */
    public static void showProtocolDialog(Activity activity,OnBtnClickListener listener) {
        // Shows the terms dialog, respecting the RiverSDK.HideSDKLogo metadata flag (false if not
        // set); button clicks go to the given listener.
        if(activity != null && CommonUtils.isValidActivity(activity)) {
            ProtocolDialog dialog = new ProtocolDialog(activity, listener);
            dialog.setHideLogo(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .show();
        }
    }


    /**
     * 迁移码登陆后首次进入,游客账号未绑定任何三方账号时提示绑定
     * @param activity
     */
    public static void showBindedTips(final Activity activity){
        // The flag is true only after a successful migrate-code login and is cleared once the tip
        // has been shown, so the tip appears at most once per migrate-code login.
        boolean isFirst = JPLoginDao.getInstance().getMigrateCodeLoginState(activity);
        boolean isBindGP=false;
        // Each bind state counts as bound only when it is exactly the string "1".
        if("1".equals(UserInformation.getInstance().isBindGooglePlay())){
            isBindGP=true;
        }

        boolean isBindFB=false;
        if("1".equals(UserInformation.getInstance().isBindFacebook())){
            isBindFB=true;
        }

        boolean isBindTwitter=false;
        if("1".equals(UserInformation.getInstance().isBindTwitter())){
            isBindTwitter=true;
        }

        // The tip appears only for an anonymous user with no Google Play, Facebook or Twitter
        // binding, and only when the activity passes isValidActivity.
        if(isFirst && UserInformation.getInstance().getUserType() == UserType.ANYNOMOUS_TYPE
                && !isBindFB
                && !isBindGP
                && !isBindTwitter
                && CommonUtils.isValidActivity(activity)) {
            String content = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_notice"));
            String confirm_text = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_bind_account"));
            String cancel_text = activity.getString(ResourceUtils.getStringId(activity, "k1_extend_code_login_not_bind_account"));
            MFDialog dialog = new MFDialog(activity);
            dialog.setContent(content).setCanceled(true)
                    .setHideLogo(SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false))
                    .setClickListener(confirm_text, cancel_text, new OnBtnClickListener() {
                        @Override
                        public void onConfirm() {
                            // Confirm opens the user-center bind page in the web view; cancel does
                            // nothing.
                            JPWebViewUtil.openWebView(activity, WebViewUtil.WebType.USERCENTER_BIND, null);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            dialog.show();
            // Cleared right after show(), whichever button the user picks, so closing the dialog
            // does not bring the tip back.
            JPLoginDao.getInstance().setMigrateCodeLoginState(activity, false);
        }
    }

    /**
     * 需要登出时改用游客账号重新登陆,并把结果作为切换账号回调给游戏
     *
     * @param activity
     * @param unBindType
     */
    public static void reLogin(final Activity activity,UserType unBindType, String isLogout){
        // Only the exact string "1" triggers a new anonymous login; any other value, including
        // null, does nothing.
        if("1".equals(isLogout)){
            // Runs as a manual login (isAutoLogin false), so a failed reply goes straight to
            // onError instead of a retry.
            doLoginAction(activity, UserType.ANYNOMOUS_TYPE,false, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> params) {
                    String succ_msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_success"));
                    // The result is reported to the game as an account switch, using the localized
                    // switch-success text instead of the server's message.
                    switchAccountCallback2Game(activity, 1, succ_msg, params);
                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    //登录失败,要调用失败回调
                    String fail_msg = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_fail"));
                    // On failure the game gets the localized switch-failed text; the server's
                    // error text is dropped, and null is passed for the params because that path
                    // never reads them.
                    switchAccountCallback2Game(activity, 0, fail_msg, null);
                }
            });
        }
    }
}

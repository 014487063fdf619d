/*
 * Holds the River SDK session shared by the purchase and user adapters as one process-wide
 * instance. initSDK stores the Activity context and plugin identity, then registers lifecycle
 * forwarding. On the main thread it creates the SDK api and runs its init; on success it logs
 * first-run events once per app data and installs the account-switch callback. userLogin runs the
 * SDK auto-login and keeps its uid, time and encoded sign, then getAccessToken exchanges them with
 * the game server. Only a parsed server reply sets isLogined and the user id, prefix and type, and
 * riverSDKApi must exist before login or any lifecycle forwarding.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.peltetra.Util.SdkHttpListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

public class River37JapanWrapper {
    /** 当前版本号 */
    private final String SDK_VERSION = "1.0.0";
    private final String PLUGIN_VERSION = "2.0.0_1.0.0"; // 插件版本号

    /** 是否为调试状态 */
    private boolean mDebug = false;

    /** 上下文信息(Activity) */
    private Context mContext = null;

    /** 是否登陆状态 */
    private boolean isLogined = false;

    /** 是否已初始化SDK */
    private boolean isInited = false;
    /**
     * 用户信息
     */
    // 用户ID
    private String sUid = "";
    // 用户ID前缀
    private String userIDPrefix = "";
    // 用户类型
    private String userType = "";

    // 用户适配器接口
    private InterfaceUser mUserAdapter = null;
    // 支付适配器接口
    private InterfaceIAP mIAPAdapter = null;

    //第三方类名
    private String mClassName;
    //第三方id
    private String mPluginId;
    //第三方name（SDK定义）
    private String mPluginName;

    // 第三方账号绑定状态
    private String mIs_gp_bind;
    /**
     * The bind flags are filled from each successful auto-login and read by isBindAccount, which
     * counts only the value "1" as bound.
     */
    private String mIs_fb_bind;
    private String mIs_tw_bind;

    /**
     * Created lazily by getInstance. Instances made through the public constructor are not stored
     * here and so are not shared.
     */
    private static River37JapanWrapper mInstance = null;

    /**
     * Assigned inside initSDK's main-thread runnable. Login, purchase and lifecycle calls all
     * dereference it, so it must be set before any of them.
     */
    public RiverSDKApi riverSDKApi;

    /**
     * Set to the plugin name in initSDK and sent as the first parameter of the access-token
     * request.
     */
    private String r_sdkserver_name = "";

    /**
     * These are the login parameters for getAccessToken. This code updates only r_pid,
     * r_login_time and r_sign, at auto-login. The rest are sent with their initial values, with
     * r_userType as "1".
     */
    private String r_token = "";
    private String r_refresh_token = "";
    private String r_pid = "";
    private String r_nickname = "";
    private String r_userType = "1";
    private String r_customData = "";
    private String r_login_time = "";
    private String r_sign = "";
    private String r_platform_sdk_data = "";
    private String r_ext1 = "";
    private String r_ext2 = "";
    private String r_ext3 = "";
    private final static String LOG_TAG = "River37JapanWrapper";

    /**
     * Returns the same instance on every call once it has been created.
     */
    public static River37JapanWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new River37JapanWrapper();
        }
        return mInstance;
    }

    public River37JapanWrapper() {

    }


    /** 网络是否可用 */
    public boolean networkReachable(Context mContext) {
        // Any failure yields false, whether there is no active network or an exception is thrown.
        // The context passed in is used, not the stored field.
        boolean bisConnFlag = false;
        ConnectivityManager conManager = null;
        NetworkInfo network = null;
        try {
            conManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            network = conManager.getActiveNetworkInfo();
            bisConnFlag = (network != null) && (network.isAvailable());

        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
        }
        return bisConnFlag;
    }

    /**
     * 初始化SDK
     *
     * @return 是否初始化成功
     */

    public boolean initSDK(Context context, String className,
                           Hashtable<String, String> data, Object adapter,
                           ILoginCallback listener) {
        //绑定接口
        if (adapter instanceof InterfaceUser) // Determine the object class
        {
            // Adapters are bound before the isInited check, so a later caller with another adapter
            // type is still registered even when initialization has already run.
            mUserAdapter = (InterfaceUser) adapter;
        } else if (adapter instanceof InterfaceIAP) {
            mIAPAdapter = (InterfaceIAP) adapter;
        }
        // Repeated calls return true without reinitializing. Only a failed SDK init clears the
        // flag and allows another attempt.
        if (isInited)
            return isInited;

        // The flag is set before the SDK answers, so isInited reads true while initialization is
        // still pending.
        isInited = true;
        // 保持上下文
        mContext = context;

        // 获取插件类名
        mClassName = className;

        // 插件Id
        mPluginId = PluginWrapper.getSuportPluginId(className);
        LogD(mPluginId+" mPluginId ");

        // 获取父类名
        mPluginName = PluginWrapper.getSuportPluginname(className);
        r_sdkserver_name = mPluginName;
        // Lifecycle forwarding is registered here, before riverSDKApi is assigned inside the
        // main-thread runnable below.
        setActivityCallback();

        //sdk初始化
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // riverSDKApi is created here on the main thread, and all later SDK calls go
                // through this object.
                riverSDKApi = RiverSDKApi.getInstance("jp37");
                riverSDKApi.sqSDKInit((Activity) mContext, new SDKCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> info) {

                        // resultCode 1 is treated as success. The info values are only logged.
                        if(resultCode == 1){
                            String PackageName = info.get("packageName");
                            String gid = info.get("gid");
                            String pid = info.get("pid");
                            String ptCode = info.get("ptCode");
                            String device = info.get("device");
                            //拼接初始化信息
                            StringBuilder sb = new StringBuilder();
                            sb.append("----------sqSDKInit-------------");
                            sb.append(PackageName+"  :"+gid+"  :"+pid+" :"+ptCode+" :"+device);
                            LogD(sb.toString());

                            // The listener is told of success before the first-run events are sent
                            // and before the account-switch callback is set up.
                            listener.onSuccessed(0,"init success");
                            isInited = true;

                            // 首次启动时上报事件
                            LogD("firstLogin before ===>launchgame_new_firsttime");
                            // Each key is checked on every successful init. isFirstTime stores
                            // false after its first true, so each event is sent at most once per
                            // app data.
                            if (isFirstTime("firstLogin")) {
                                riverSDKApi.sqSDKTrackGameEvent("custom_loss", "launchgame_new_firsttime",
                                        "1");
                                LogD("AppsFlyer FireBase firstLogin Success ===>launchgame_new_firsttime");
                            }

                            // 首次初始化成功时上报事件
                            LogD("firstInit before ===>launchgame_new_firsttime");
                            if (isFirstTime("firstInit")) {
                                riverSDKApi.sqSDKTrackGameEvent("custom_loss", "loading_schedule",
                                        "1");
                                LogD("AppsFlyer FireBase firstInit Success ===>loading_schedule");
                            }
                            // 初始化成功后设置账号切换回调
                            riverSDKApi
                                    .sqSDKSetSwitchAccountCallback(new SDKCallback() {
                                        @Override
                                        public void onResult(int resultCode, Map<String, String> info) {

                                            // Switch results go to the user adapter as action code
                                            // 15 for success and 16 for failure.
                                            if (1 == resultCode) {
                                                // 切换账号成功
                                                UserWrapper
                                                        .onActionResult(mUserAdapter,
                                                                15,
                                                                "account switch success");

                                            } else {
                                                // 切换账号失败
                                                String msg = info.get("msg");
                                                LogD("account switch failed, msg:---->"
                                                        + msg);
                                                UserWrapper
                                                        .onActionResult(mUserAdapter,
                                                                16,
                                                                "account switch fail");
                                            }
                                        }

                                    });

                        }else{
                            LogD("init failed");
                            listener.onFailed(1,"init failed");
                            // Clearing the flag lets a later initSDK call pass the early return
                            // and initialize again.
                            isInited = false;
                        }
                    }
                });
                // The Activity's onCreate is forwarded right after init is requested, inside the
                // same runnable, once riverSDKApi exists.
                riverSDKApi.onCreate((Activity) mContext);

            }
        });
        // Usually true because of the early assignment. It is false only if the failure callback
        // has already run by this point.
        return isInited;
    }



    /**
     * 用户登陆接口
     *
     * @param listener 函数回调
     */
    public void userLogin(final ILoginCallback listener) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Auto-login is only the first half of the login. isLogined stays unchanged until
                // getAccessToken gets a parsed server reply.
                riverSDKApi.sqSDKAutoLogin((Activity) mContext, new SDKCallback() {
                    @Override
                    public void onResult(int resultCode, Map<String, String> info) {

                        if (1 == resultCode) {
                            // 登陆成功
                            UserType userType = UserType.toUserType(info.get("userType"));
                            String userId = info.get("userId");
                            String sign = info.get("sign");
                            String timeStamp = info.get("timeStamp");
                            String device = info.get("device");
                            String gameCode = info.get("gameCode");
                            String channelId = info.get("channelId");
                            // The bind flags are overwritten on every successful auto-login, so
                            // isBindAccount reflects the latest one.
                            mIs_gp_bind = info.get("is_gp_bind");
                            mIs_fb_bind = info.get("is_fb_bind");
                            mIs_tw_bind = info.get("is_tw_bind");

                            String mGoogleName = info.get("gp_name");
                            String mFacebookName = info.get("fb_name");
                            String mTwitterName = info.get("tw_name");

                            //拼接用户信息，并输出
                            StringBuilder sb = new StringBuilder();
                            sb.append("userType:" + userType + "    \n");
                            sb.append("userId:" + userId + "    \n");
                            sb.append("timeStamp:" + timeStamp + "    \n");
                            sb.append("dev:" + device + "    \n");
                            sb.append("gameCode:" + gameCode + "    \n");
                            sb.append("channelId:" + channelId + "    \n");
                            sb.append("mIs_gp_bind:" + mIs_gp_bind + "    \n");
                            sb.append("mIs_fb_bind:" + mIs_fb_bind + "    \n");
                            sb.append("mIs_tw_bind:" + mIs_tw_bind);
                            Log.e(LOG_TAG,sb.toString());

                            //rsdk自定义参数
                            r_pid = userId;
                            r_login_time = timeStamp;

                            // The sign is URL-encoded as UTF-8 before it goes into the token
                            // request. Java always supports UTF-8, so the
                            // UnsupportedEncodingException branch does not fire.
                            try {
                                r_sign = URLEncoder.encode(sign, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // The same listener is handed on, so the caller's success arrives only
                            // after the server confirms the token.
                            getAccessToken(listener);
                        } else {
                            //登陆失败
                            String msg = info.get("msg");
                            // Failure shows the SDK message as a toast and reports code 5 without
                            // touching isLogined.
                            ToastUtil.toastByData(mContext, msg);
                            listener.onFailed(5,  msg);
                        }

                    }
                });
            }
        });
    }


    /**
     * 获取TokenInfo
     *
     * @param listener 函数回调
     */
    public void getAccessToken(final ILoginCallback listener) {

        // The parameters come from the fields set by initSDK and by the last auto-login.
        Hashtable<String, String> infos = UserWrapper.getAccessTokenInfo(
                r_sdkserver_name, r_token, r_refresh_token, r_pid, r_nickname,
                r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);

        LogD("getAccessTokenParams:" + infos.toString());

        UserWrapper.getAccessToken(mContext, infos, new SdkHttpListener() {
            @Override
            public void onError() {
                // 获取失败
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }

            @Override
            public void onResponse(String token) {
                LogD("getAccessToken response:" + token);

                LoginCallbackDataInfo accessTokenInfo = UserWrapper
                        .handlerLoginDataFromServer(token);

                // A parsed reply sets the session: isLogined, then prefix, type and uid. A null
                // parse counts as a login failure and clears isLogined.
                if (accessTokenInfo != null) {
                    isLogined = true;
                    userIDPrefix = accessTokenInfo.pid_prefix;
                    userType = accessTokenInfo.user_type;
                    sUid = accessTokenInfo.pid;


                    // Success is reported with state 2 and the parsed info's string form.
                    listener.onSuccessed(2, accessTokenInfo.toString());
                } else {
                    // 视为登录失败
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

        });
    }

    // 插件Id
    public String getPluginId() {
        return mPluginId;
    }

    // 获取SDKVersion(第三方动态库版本号，非渠道SDK版本号)
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    // 插件版本号
    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getUserID() {
        return sUid;
    }

    // Rsdk插件名

    public String getPluginName() {
        return mPluginName;

    }

    public boolean isLogined() {
        return isLogined;
    }

    public boolean isInited() {
        return isInited;
    }

    // 带前缀的用户ID
    public String getUserIDWithPrefix() {
        // Concatenates prefix and uid, so prefix "P" and uid "42" give "P42". Both are empty
        // strings before the first successful token exchange.
        LogD("getUserIDWithPrefix() invoked! return: "
                + getUserIDPrefix() + getUserID());
        return getUserIDPrefix() + getUserID();
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
        return userIDPrefix;
    }

    /**- Get the type of user for login.
     警告：必须在登录函数成功回调函数之后使用 * @return the type of user*/
    public String getLoginUserType() {
        LogD("getLoginUserType() invoked! return: " + userType);
        return userType;
    }

    /**
     * Each non-empty callback casts mContext to Activity and dereferences riverSDKApi. So initSDK
     * must have stored an Activity and created the api before the first lifecycle event arrives.
     * The empty overrides forward nothing.
     */
    protected void setActivityCallback() {

        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onResume() {
                riverSDKApi.onResume((Activity) mContext);
            }

            @Override
            public void onPause() {
                riverSDKApi.onPause((Activity) mContext);
            }

            @Override
            public void onRequestPermissionsResult(int requestCode,
                                                   String[] permissions, int[] grantResults) {
            }

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onCreate(Bundle bundle) {

            }

            @Override
            public void onDestroy() {
                riverSDKApi.onDestroy((Activity) mContext);
            }

            @Override
            public void onStop() {
                riverSDKApi.onStop((Activity) mContext);
            }

            @Override
            public void onStart() {
                riverSDKApi.onStart((Activity) mContext);
            }

            @Override
            public void onRestart() {
                riverSDKApi.onRestart((Activity) mContext);
            }

            @Override
            public void onNewIntent(Intent intent) {


            }

            @Override
            public void onActivityResult(final int requestCode,
                                         final int resultCode, final Intent data) {
                riverSDKApi.onActivityResult((Activity) mContext,requestCode,resultCode,data);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onSaveInstanceState(Bundle outState) {

            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {

            }

        });
    }

    /**
     * 输出异常日志
     *
     * @param msg 消息内容
     * @param e   异常
     */
    protected void LogE(String msg, Exception e) {
        if (e == null)
            Log.e(LOG_TAG, msg);
        else
            Log.e(LOG_TAG, msg, e);
    }

    /**
     * 输出调试日志
     *
     * @param msg 消息内容
     */
    protected void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            // If logging fails, the original message is written as an error log together with the
            // exception.
            LogE(msg, e);
        }

    }

    /**
     * Returns true if any of the three bind flags equals "1". Before any login the flags are null,
     * which gives false.
     */
    public boolean isBindAccount() {
        Log.d(LOG_TAG, "isBindAccount: ");
        if ("1".equals(mIs_gp_bind) || "1".equals(mIs_fb_bind) || "1".equals(mIs_tw_bind) ) {
            Log.d(LOG_TAG, "isBindAccount: 绑定");
            return true;
        } else {
            Log.d(LOG_TAG, "isBindAccount: 未绑定");
            return false;
        }
    }

    private SharedPreferences mAnalysisPrefs;
    private boolean mFistTime;

    // 首次调用时返回true，并记录该key已使用
    private boolean isFirstTime(String key) {
        // The preferences file is opened on each call through mContext, so initSDK must have
        // stored the context first.
        mAnalysisPrefs = mContext.getSharedPreferences("customAnalysis", Context.MODE_PRIVATE);
        mFistTime = mAnalysisPrefs.getBoolean(key, true);
        // A missing key defaults to true, so the first call for a key returns true and writes
        // false. apply saves asynchronously, and later calls return false, even after a restart.
        if (mFistTime) {
            SharedPreferences.Editor editor = mAnalysisPrefs.edit();
            editor.putBoolean(key, false);
            editor.apply();
            return mFistTime;
        } else {
            return false;
        }
    }

}

/*
 * Sends two signed POST requests for the game client: one reports the server and role a player
 * entered, the other checks the game version. Each method reads the game code, product id and
 * secret key from the SDK config map and builds a timestamped signature. It puts the fields in a
 * Bundle wrapped as a RequestEntity and hands them to DoRequestUtil with an anonymous NetCallback.
 * That callback maps the JSON reply onto the caller's ResultCallback: result 1 gives onSuccess(1,
 * data), any other result gives onFailure(0, msg), and a transport error gives onError(10001,
 * error).
 */
package com.lanrato.riversdk.jp37.web;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

public class BusinessCallUtil {
    public static final String TAG = "BusinessCallUtil";

    /**
     * 上报服务器信息
     */
    public static void reportServerCode(Activity activity, String serverCode, String roleId, String roleName,
            final ResultCallback<JSONObject> callback) {
        // Needs the login account to be set in UserInformation, because it is both sent as
        // loginName and hashed into the signature.
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode+" roleId="+roleId+" roleName="+roleName);
        //loginName
        String loginName = UserInformation.getInstance().getLoginAccount();
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // The signature input is loginName, timestamp and secret key joined with no separator,
        // e.g. "u1" + "123" + "k" gives "u1123k" before SignUtils.sign. The timeStamp sent below
        // is the same string that was signed.
        String sign = loginName + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        sign = SignUtils.sign(sign);

        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("sign", sign);
        // The caller's serverCode is sent under the key gameServerId.
        bundleParams.putString("gameServerId", serverCode);
        bundleParams.putString("loginName", loginName);
        bundleParams.putString("roleId", roleId);
        bundleParams.putString("roleName", roleName);

        RequestEntity params = new RequestEntity(bundleParams);

        NetCallback<JSONObject> jsonCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.valueOf(result));
                if (result != null) {
                    // optInt returns 0 when "result" is missing or not numeric, so such replies
                    // take the failure branch. optString gives "" when "msg" is missing.
                    int code = result.optInt("result");
                    String msg = result.optString("msg");

                    if (code == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        // optJSONObject returns null when "data" is absent or not an object, and
                        // that null is passed to onSuccess as is.
                        JSONObject jsonObject = result.optJSONObject("data");
                        callback.onSuccess(1, jsonObject);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + error);
                // Network-level failures use the fixed code 10001, which is kept apart from the 0
                // used when the server rejects the call.
                callback.onError(10001, error);
            }
        };

        String addServerUrl = "https://passport.example/add_server";// 进入游戏
        DoRequestUtil.getInstance().doPostRequest(activity, addServerUrl, params, jsonCallback);
    }
    
    
    /**
     * 游戏版本校验
     */
    public static void requestServerGameVerify(Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestServerGameVerify");
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        // Here the signature covers gameId instead of loginName, so this call needs no logged-in
        // user.
        String sign = gameId + timeStamp + SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        sign = SignUtils.sign(sign);

        Bundle bundleParams = new Bundle();
        bundleParams.putString("gameId", gameId);
        bundleParams.putString("gameCode", gameCode);
        bundleParams.putString("timeStamp", timeStamp);
        bundleParams.putString("sign", sign);

        RequestEntity params = new RequestEntity(bundleParams);

        NetCallback<JSONObject> jsonCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + StringUtils.valueOf(result));
                if (result != null) {
                    int code = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject jsonObject = result.optJSONObject("data");
                    //版本号
                    if (code == 1 && jsonObject != null) {
                        String toServerVersion = jsonObject.optString("version");
                        callback.onSuccess(1, jsonObject);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerGameVerify error :" + error);
                callback.onError(10001, error);
            }
        };
        String requestUrl = "https://passport.example/game_verify";
        // Unlike the server report, this call uses the doPostRequest overload with an extra true
        // argument.
        DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, params, true, jsonCallback);
    }
    
    
}

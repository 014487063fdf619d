/*
 * Sends three signed POST requests: one reports the game server and role the player entered, one
 * fetches the third-party payment status, and one requests game verification. Each builds a Bundle
 * from the caller's arguments plus GAMECODE, PRODUCTID and SECRETKEY from the SDK config map, then
 * adds a timestamp and an MD5 sign over a request-specific concatenation. It posts the Bundle
 * through DoRequestUtil. A JSON response with result equal to 1 counts as success and hands data
 * to onSuccess with code 1; otherwise msg, or the network error text, goes to onError with code 0.
 */
package com.lanrato.riversdk.jp37.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import org.json.JSONObject;

public class BusinessCallUtil {
    /**
     * Log tag used by all three requests.
     */
    public static final String TAG = "BusinessCallUtil";

    /**
     * The callback must be non-null, because both the success and error paths call it without a
     * check.
     */
    public static void reportServerCodeAndRoleInfo(final Activity activity, String serverCode, String roleId, String roleName, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);
        //参数设置
        String loginName = UserInformation.getInstance().getLoginAccount();
        // One timestamp string is both sent as timeStamp and hashed into sign, so the two always
        // match.
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        //sign生成参数。loginAccount,timeStamp,secretKey
        String signBaseString = loginName + timestamp + secretKey;
        String sign = MD5Util.getMd5(signBaseString);
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);
        bundle.putString("gameServerId", serverCode);
        bundle.putString("loginName", loginName);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        //请求地址
        String url = "https://jppassport.example/add_server";
        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (response == null ? "null" : response.toString()));
                if (response != null) {
                    // optInt gives 0 when result is missing or not a number, so such a response is
                    // treated as a failure, and optString gives an empty msg when msg is absent.
                    int retValue = response.optInt("result");
                    String msg = response.optString("msg");
                    if (retValue == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        // Only the data object is passed on, and optJSONObject yields null when it
                        // is missing.
                        callback.onSuccess(1, response.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo error :" + error);
                callback.onError(0, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, netCallback);
    }

    /**
     * 获取第三方支付状态
     */
    public static void doGetThirdPaymentStatus(final Activity activity, String serverId, String productId, String roleId, String roleName, String roleLevel, boolean isShowLoading, final ResultCallback<JSONObject> callback) {
        // Unlike the other two requests, the caller chooses isShowLoading, and the sign also
        // covers channelId (the device type) and the network type, neither of which is sent in the
        // bundle.
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId + " productId = " + productId + " roleId = " + roleId + " roleName = " + roleName + " roleLevel:" + roleLevel);
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String channelId = SDKInformation.getInstance().getDeviceType();
        String loginName = UserInformation.getInstance().getLoginAccount();
        //参数设置
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("productId", productId);
        bundle.putString("loginAccount", loginName);
        String sign = "";
        String netTypeStr = SDKInformation.getInstance().getNetType();
        //===sign 参数叠加(secretKey,gameId,serverId,roleLevel,channelId,netType,productId,timestamp);
        StringBuilder signBuilder = new StringBuilder();
        // The sign order is secretKey, gameId, serverId, roleLevel, channelId, netType, productId,
        // timestamp. StringBuilder appends a null String as the text "null", so a missing value
        // still produces a sign.
        signBuilder.append(secretKey).append(gameId).append(serverId).append(roleLevel).append(channelId).append(netTypeStr).append(productId).append(timestamp);
        sign = MD5Util.getMd5(signBuilder.toString());
        bundle.putString("sign", sign);
        //请求地址
        String url = "https://jpstore.example/isMobileOpen2";
        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject param) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (param == null ? "null" : param.toString()));
                if (param != null) {
                    int retValue = param.optInt("result");
                    String msg = param.optString("msg");
                    JSONObject data = param.optJSONObject("data");
                    // Success is reported even without a data object, in which case onSuccess
                    // receives null.
                    if (retValue == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        // A non-1 result sends msg with code 0, matching the other requests' error
                        // convention.
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus error :" + errorMsg);
                // Network errors also use code 0, so callers cannot tell them apart from
                // server-side rejections by code alone.
                callback.onError(0, errorMsg);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, isShowLoading, netCallback);
    }

    /**
     * 请求游戏校验
     */

    public static void requestServerGameVerify(final Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestServerGameVerify");
        String timestamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // This sign uses only gameId, timestamp and secretKey, and no account data is sent or
        // signed.
        String signBaseString = gameId + timestamp + secretKey;
        String sign = MD5Util.getMd5(signBaseString);
        //参数设置
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timestamp);
        bundle.putString("sign", sign);
        String url = "https://jppassport.example/game_verify";
        RequestEntity httpRequestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject param) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + (param == null ? "null" : param.toString()));
                if (param != null) {
                    int retValue = param.optInt("result");
                    String msg = param.optString("msg");
                    JSONObject data = param.optJSONObject("data");
                    // Unlike the other two requests, success here also requires a non-null data
                    // object. A result of 1 without data is reported through onError with msg.
                    if (retValue == 1 && data != null) {
                        String versionStr = data.optString("version");
                        callback.onSuccess(1, data);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                LogHelper.w(TAG, "requestServerGameVerify error :" + errorMsg);
                callback.onError(0, errorMsg);
            }
        };
        // This request always passes true for the loading flag.
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }
}

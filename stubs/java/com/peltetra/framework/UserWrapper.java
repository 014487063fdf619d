// Stand-in of the RSDK host framework: access tokens on the framework's server and user results to the game.
package com.peltetra.framework;

import android.content.Context;

import com.peltetra.Util.SdkHttp;
import com.peltetra.Util.SdkHttpListener;
import com.peltetra.framework.controller.impl.RSDKPlatform;

import org.json.JSONObject;

import java.util.Hashtable;

public class UserWrapper {
    public static void onActionResult(InterfaceUser adapter, int code, String msg) {
        RSDKPlatform.getInstance().onResult(RSDKPlatform.USER, code, msg);
    }

    /** The access-token request; null values are left out. */
    public static Hashtable<String, String> getAccessTokenInfo(String sdkServerName, String token,
            String refreshToken, String pid, String nickname, String userType, String customData,
            String loginTime, String sign, String platformSdkData, String ext1, String ext2, String ext3) {
        String[] keys = {"sdkserver_name", "token", "refresh_token", "pid", "nickname", "user_type",
                "custom_data", "login_time", "sign", "platform_sdk_data", "ext1", "ext2", "ext3"};
        String[] values = {sdkServerName, token, refreshToken, pid, nickname, userType, customData, loginTime,
                sign, platformSdkData, ext1, ext2, ext3};
        return table(keys, values);
    }

    /** keys[i] -> values[i], leaving out null values. */
    static Hashtable<String, String> table(String[] keys, String[] values) {
        Hashtable<String, String> table = new Hashtable<>();
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) table.put(keys[i], values[i]);
        }
        return table;
    }

    /** POSTs the request to the "r_login_url" of its plug-in (sdkserver_name). */
    public static void getAccessToken(Context context, Hashtable<String, String> infos, SdkHttpListener listener) {
        String url = Wrapper.getSDKParm(infos.get("sdkserver_name"), "r_login_url");
        if (url == null) {
            listener.onError();
            return;
        }
        SdkHttp.post(url, infos, listener);
    }

    /** The user of a reply {"code":0,"data":{"pid","pid_prefix","user_type"}}; null for any other reply. */
    public static LoginCallbackDataInfo handlerLoginDataFromServer(String response) {
        try {
            JSONObject reply = new JSONObject(response);
            JSONObject data = reply.getJSONObject("data");
            if (reply.getInt("code") != 0 || data.optString("pid").length() == 0) return null;
            LoginCallbackDataInfo info = new LoginCallbackDataInfo();
            info.pid = data.getString("pid");
            info.pid_prefix = data.optString("pid_prefix");
            info.user_type = data.optString("user_type");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Builds a signed request for the server time, posts it, and turns the JSON reply into a
 * ResultCallback outcome. requestServerTimestamp calls getRequestEntity, which adds an adjusted
 * timestamp, the login account and two config values, then signs them with getSignature. The
 * entity goes to DoRequestUtil.doPostRequest. The reply is checked by paraseResultAndCallback,
 * which itself reports a non-1 result to the callback, so the caller adds only the success case
 * and the remaining error cases.
 */
package com.lanrato.riversdk.core.facebook.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public class WebRequestUtil {
    public static final String TAG = "WebRequestUtil";

    public void requestServerTimestamp(Activity activity, final String url, final String app_key,
                                       final Bundle bundle, final ResultCallback<Long> callback) {
        RequestEntity requestEntity = getRequestEntity(app_key, bundle);

        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity,
                true, new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result="
                                + (result == null ? "null" : result.toString()));

                        boolean isSuccess = paraseResultAndCallback(result, callback);
                        JSONObject data = result != null ? result.optJSONObject("data") : null;
                        // Success needs both result 1 and a "data" object. A missing "timestamp"
                        // reads as 0, and the value is passed on in seconds with code 1.
                        if (isSuccess && data != null) {
                            long serverTimeSeconds = data.optLong("timestamp");
                            callback.onSuccess(1, serverTimeSeconds);
                        } else if (isSuccess || result == null) {
                            // A failed result has already gone to onError.
                            callback.onError(0, result == null ? "" : result.optString("msg"));
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, "requestServerTimestamp callbackError msg=" + msg);
                        // Transport failures reach the callback with code 0, the same code used
                        // for failures the server reports.
                        callback.onError(0, msg);
                    }
                });
    }

    /**
     * Sorts the parameters by key through the TreeMap and joins them as key=value with no
     * separator between pairs. It then appends app_key and returns the MD5. For example, {b=2,
     * a=1} with key K hashes "a=1b=2K".
     */
    protected String getSignature(HashMap<String, String> par, String app_key) {
        Map<String, String> result = new TreeMap<String, String>(par);
        Set<Map.Entry<String, String>> entrys = result.entrySet();
        StringBuilder basestring = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = entrys.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // A null value throws NullPointerException here, so every entry must be non-null
            // before signing.
            basestring.append(param.getKey()).append("=").append(param.getValue().toString());
        }
        basestring.append(app_key);
        return MD5Util.getMd5(basestring.toString());
    }

    /**
     * Returns true only for a non-null reply whose "result" is 1; a missing result reads as 0 and
     * counts as failure. A null reply returns false without any callback, which leaves that case
     * to the caller.
     */
    protected boolean paraseResultAndCallback(final JSONObject json, final ResultCallback callback) {
        boolean success = false;
        if (json != null) {
            int result = json.optInt("result");
            if (1 == result) {
                success = true;
            } else {
                String message = json.optString("msg");
                LogHelper.w(TAG, "paraseJsonData message=" + message);
                if (callback != null) {
                    callback.onError(0, message);
                }
            }
        }
        return success;
    }

    protected RequestEntity getRequestEntity(String app_key, Bundle bundle) {
        RequestEntity requestEntity = new RequestEntity(bundle);
        // Seconds since the epoch are shifted by the bundle's "difference", which Bundle.getLong
        // reads as 0 when absent. For example, now = 1000 and difference = 30 give "1030".
        long currTimestamp = System.currentTimeMillis() / 1000;
        long diff = bundle.getLong("difference"); //diff value
        long timestamp = currTimestamp + diff;

        requestEntity.put("timestamp", String.valueOf(timestamp));
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        requestEntity.put("loginAccount", loginAccount);
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        requestEntity.put("gameCode", gameCode);
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        requestEntity.put("gameId", gameId);

        // The signature is computed only after every field is put, so all entries in the entity
        // are covered. "sign" is added afterwards and is therefore not part of its own hash.
        String sign = getSignature(requestEntity, app_key);
        requestEntity.put("sign", sign);
        return requestEntity;
    }

}

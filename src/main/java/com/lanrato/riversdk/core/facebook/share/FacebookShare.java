/*
 * Runs a four-step reward share for a game image. After checking that the file exists and opens
 * for reading, it fetches the server time, uploads the image with signed parameters to get share
 * content, posts that content through FacebookWrapper, then sends the returned post id to the
 * server's reward endpoint. Each step starts the next from its success callback, carrying one
 * Bundle of parameters (role fields, clock difference, token) along the chain. Every failure path
 * ends in ShareCallback.onFinished, and init must supply the host and secret key first, since
 * every request URL and signature uses them.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * fb分享
 */
public class FacebookShare extends WebRequestUtil {

    public final static String TAG = "FacebookShare";
    private String mFBSocialAppHost;
    private String mSecretKey;
    private String mImagePath;

    /**
     * volatile together with the double-checked lock in getInstance makes another thread see a
     * fully built instance; the host and key fields are then shared by every caller of this single
     * instance.
     */
    private volatile static FacebookShare instance;

    private FacebookShare() {
    }

    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the host and secret key; if either is missing or empty, it throws
     * IllegalArgumentException. The host is joined directly to paths such as "common/time", so it
     * must end with its own separator.
     */
    public void init(Bundle paramsBundle) {

        mFBSocialAppHost = paramsBundle.getString("FBSOCIAL_APP_HOST");
        mSecretKey = paramsBundle.getString("SECRETKEY");

        if (StringVerifyUtil.isEmpty(mFBSocialAppHost) || StringVerifyUtil.isEmpty(mSecretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 点击facebook分享
     */
    public void facebookShareWithImage(Activity activity, final String achievementId, final String serverId, final String roleId, final String roleName,
        String imagePath, final ShareCallback callback) {

        // A missing file ends the flow at once with code 0 and the localized
        // "r1_sdk_file_not_exists" string.
        File file = new File(imagePath);
        if (!file.exists()) {
            LogHelper.e(TAG, "facebookShareWithImage " + imagePath + " is not exists!");
            callback.onFinished(0, activity.getString(
                ResourceUtils.getStringId(activity, "r1_sdk_file_not_exists")));
            return;
        }

        // 检查文件是否可读
        boolean hasPermission = true;
        FileInputStream inputStream = null;
        // The stream is opened only to prove the file can be read and is closed right away; a
        // FileNotFoundException reports code 0 with the exception text and stops the flow.
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            hasPermission = false;
            callback.onFinished(0, e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception closeReaderException) {
                }
            }
        }

        if (!hasPermission) {
            return;
        }
        final String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        final String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        final String loginAccount = UserInformation.getInstance().getLoginAccount();
        // This is device-clock seconds; the later steps put a server-corrected "timestamp" into
        // their request entities before signing.
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        final Bundle bundle = new Bundle();
        bundle.putString("achievementId", achievementId);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("appId", appId);
        bundle.putString("gameId", gameId);
        bundle.putString("timestamp", timestamp);
        bundle.putString("loginAccount", loginAccount);
        mImagePath = imagePath;
        getServerTimestamp(activity, imagePath, bundle, callback);

    }

    /**
     * 1、通过服务器获取同步服务器的时间
     */
    private void getServerTimestamp(final Activity activity, final String imagePath, final Bundle bundle, final ShareCallback callback) {

        final String serviceTimestampRequest = mFBSocialAppHost + "common/time";
        requestServerTimestamp(activity, serviceTimestampRequest, mSecretKey, bundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeSeconds) {
                long localTimeSeconds = System.currentTimeMillis() / 1000;
                // The difference is positive when the server clock is ahead: a server time of 1000
                // and a device time of 940 give 60, which is stored in the bundle for both signed
                // requests.
                long difference = serverTimeSeconds - localTimeSeconds;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeSeconds + " difference:" + difference);
                bundle.putLong("difference", difference);
                requestServerUploadFile(activity, imagePath, bundle, callback);
            }

            @Override
            public void onError(int code, String errorMsg) {
                callback.onFinished(code, errorMsg);
            }
        });
    }

    /**
     * 2、上传本地文件到服务器，获取图片凭证和文章信息
     */
    private void requestServerUploadFile(Activity activity, String imagePath, final Bundle requestBundle, final ShareCallback callback) {

        final RequestEntity requestEntity = new RequestEntity(requestBundle);
        final String uploadFileRequest = mFBSocialAppHost + "ingame/get_share_content";
        long timestampLong = System.currentTimeMillis() / 1000;
        Long differenceLong = requestBundle.getLong("difference");
        // Re-reads the device clock and adds the stored difference, so with a difference of 60 a
        // device time of 1000 is sent as 1060. Bundle.getLong gives 0 if the key is absent.
        String timestamp = String.valueOf(timestampLong + differenceLong);
        requestEntity.put("timestamp", timestamp);
        // The signature is computed after the timestamp is set and before "sign" itself is added,
        // so "sign" is not part of its own input.
        String sign = getSignature(requestEntity, mSecretKey);
        requestEntity.put("sign", sign);
        // Compression is applied to the image path before the file is uploaded under the "pic"
        // form field.
        BitmapUtil.imageCompress(imagePath);
        DoRequestUtil.getInstance().uploadFile(activity, uploadFileRequest, "pic", imagePath, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                boolean isSuccess = paraseResultAndCallback(response, null);
                JSONObject object = response.optJSONObject("data");
                // Continues only when the response parses as success and carries a "data" object;
                // otherwise the server's "msg" is reported with code 0.
                if (isSuccess && object != null) {
                    LogHelper.i(TAG, "requestServerUploadFile onSocialSuccess object=" + object.toString());
                    String title = object.optString("TITLE");
                    String url = object.optString("LINK");
                    // THUMB is passed into facebookShare's imageUrl parameter; argument order is
                    // title, description, thumbnail, link.
                    String picUrl = object.optString("THUMB");
                    String description = object.optString("DESCRIPTION");
                    String token = object.optString("TOKEN");
                    // The token goes into the shared bundle, so the step-4 request entity, built
                    // from the same bundle, sends it with the reward request.
                    requestBundle.putString("token", token);
                    requestFBShare(activity, title, description, picUrl, url, requestBundle, callback);
                } else {
                    callback.onFinished(0, response.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onFinished(0, error);
            }
        });
    }

    /**
     * 3、fb分享 摘要，大图连接，标题
     */
    private void requestFBShare(final Activity activity, String title, String description, String imageUrl, String url,
        final Bundle params, final ShareCallback callback) {
        FacebookWrapper.getInstance().facebookShare(activity, title, description, imageUrl, url, new FacebookWrapper.FBCallback<String>() {

            @Override
            public void onSuccess(String postId) {

                //分享成功，提交给服务器
                requestServerShared(activity, postId, params, callback);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // Cancel is reported as code -1, apart from the 0 used for local and network
                // failures.
                callback.onFinished(-1, "cancel");
            }
        });
    }

    /**
     * 4、通把本次分享的postId传给服务器，服务器会进行校验，校验成功发奖励
     */
    private void requestServerShared(final Activity activity, String postId, Bundle params, final ShareCallback callback) {

        final String requestUrl = mFBSocialAppHost + "ingame/get_share_reward";
        final RequestEntity requestEntity = new RequestEntity(params);
        long timestampLong = System.currentTimeMillis() / 1000;
        Long differenceLong = params.getLong("difference");
        String timestamp = String.valueOf(timestampLong + differenceLong);
        requestEntity.put("timestamp", timestamp);
        String sign = getSignature(requestEntity, mSecretKey);
        requestEntity.put("sign", sign);
        // postId is added after signing, so it is sent but not covered by the signature; an empty
        // post id is left out.
        if (!StringVerifyUtil.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }

        DoRequestUtil.getInstance().doPostRequest(activity, requestUrl, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject response) {
                String msg = response.optString("msg");
                int result = response.optInt("result");
                // Only a result of exactly 1 counts as success; any other value, including a
                // missing field that optInt reads as 0, reports 0 with the server message.
                if (result == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onFinished(0, error);
            }
        });
    }

    /**
     * Receives the single outcome of a share: 1 for a reward, 0 for file, network or server
     * failures, -1 for a cancelled dialog, or a code passed through from the time request or
     * FacebookWrapper.
     */
    public interface ShareCallback {
        void onFinished(int code, String message);
    }

}

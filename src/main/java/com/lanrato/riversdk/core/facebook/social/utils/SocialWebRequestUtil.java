/*
 * Wraps the social server's HTTP endpoints. Each public method appends a fixed path to the host
 * read at construction and builds a RequestEntity from the caller's Bundle with the stored secret
 * through the inherited getRequestEntity. Many methods first copy that Bundle and add their own
 * keys. The request is posted through the DoRequestUtil singleton, and the reply arrives
 * asynchronously in a NetCallback. On success the handler logs, runs the inherited
 * paraseResultAndCallback, and calls onSuccess with code 1 only when that returns true and, for
 * most endpoints, a 'data' object is present; transport failures go straight to onError with code
 * 0.
 */
package com.lanrato.riversdk.core.facebook.social.utils;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.model.Friend;
import com.lanrato.riversdk.core.facebook.social.model.RewardItem;
import com.lanrato.riversdk.core.facebook.social.model.RewardRecordItem;
import com.lanrato.riversdk.core.facebook.social.model.ShareContent;
import com.lanrato.riversdk.core.facebook.social.model.SocialInfo;
import com.lanrato.riversdk.core.facebook.utils.WebRequestUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The two fields are assigned only in the constructor and never changed afterwards, so one
 * instance can issue any number of these requests, each carrying its own callback.
 */
public class SocialWebRequestUtil extends WebRequestUtil {
    public static final String TAG = "SocialWebRequestUtil";

    /**
     * Every endpoint path is concatenated directly onto this value with no separator added, so it
     * must end with '/' for a result such as host + "social/like" to form a valid URL.
     */
    private String mFBSocialAppHost;
    /**
     * Passed to getRequestEntity for every request, and to requestServerTimestamp, so all calls
     * share the same key.
     */
    private String mSecretKey;

    /**
     * Both values are read once from the configuration bundle; Bundle.getString returns null for a
     * missing key, and nothing here reads the bundle again later.
     */
    public SocialWebRequestUtil(Bundle requestBundle) {
        mFBSocialAppHost = requestBundle.getString("FBSOCIAL_APP_HOST");
        mSecretKey = requestBundle.getString("SECRETKEY");
    }

    /**
     * 请求服务器时间戳
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void getServerTimestamp(Activity activity, Bundle paramsBundle, final ResultCallback<Long> callback) {
        // Unlike the other endpoints, this one hands the full URL, secret and callback to the
        // inherited requestServerTimestamp, so its posting and response handling live in the base
        // class rather than in this file.
        String url = mFBSocialAppHost + "common/time";
        requestServerTimestamp(activity, url, mSecretKey, paramsBundle, callback);
    }

    /**
     * 获取社交基础信息的接口
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void requestServerSocialInitial(Activity activity, Bundle paramsBundle, final ResultCallback<SocialInfo> callback) {
        String url = mFBSocialAppHost + "social/basic";
        // The entity is built from the caller's bundle unchanged; this endpoint adds no keys of
        // its own.
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(mSecretKey, paramsBundle),
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerSocialInitial callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));

                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                // The boolean from paraseResultAndCallback gates delivery: onSuccess fires only
                // when it is true and the response carries a 'data' object. A passing result with
                // no 'data' therefore ends without any onSuccess call from this handler.
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    // SocialInfo is built from the whole data object. Code 1 is the success code
                    // every handler in this class passes to onSuccess, and 0 is the code every
                    // handler passes to onError.
                    SocialInfo socialInfo = new SocialInfo(data);
                    callback.onSuccess(1, socialInfo);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerSocialInitial callbackError msg="+msg);
                // Network-level failures skip paraseResultAndCallback entirely and report code 0
                // with the transport message.
                callback.onError(0, msg);
            }
        });
    }

    /**
     * 请求服务器配置的分享内容
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void requestServerShareContent(Activity activity, Bundle paramsBundle, final ResultCallback<ShareContent[]> callback) {
        String url = mFBSocialAppHost + "social/share_content";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(mSecretKey, paramsBundle),
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerShareContent callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));

                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    // optJSONObject returns null when a platform key is absent, so either
                    // ShareContent constructor may receive null; the array built below still has
                    // both slots.
                    ShareContent fbContent = new ShareContent(data.optJSONObject("FACEBOOK"));
                    ShareContent lineContent = new ShareContent(data.optJSONObject("LINE"));
                    // The order is fixed: index 0 holds the FACEBOOK content and index 1 the LINE
                    // content, so callers must read the array by position.
                    ShareContent[] shareContents = new ShareContent[]{fbContent, lineContent};
                    callback.onSuccess(1, shareContents);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerShareContent callbackError msg="+msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * request Service like 的接口
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void requestServerLiked(Activity activity, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        String url = mFBSocialAppHost + "social/like";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(mSecretKey, paramsBundle),
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerLiked callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));
                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");

                if (isSuccess && data != null) {
                    // The raw data object is passed through unparsed, and interpreting its fields
                    // is left to the caller.
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerLiked callbackError msg="+msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * request Server invited接口
     * @param activity
     * @param requestId
     * @param friendsId
     * @param paramsBundle
     * @param callback
     */
    public void requestServerInvited(Activity activity, String requestId, String friendsId, Bundle paramsBundle,
                                     final ResultCallback<JSONObject> callback) {
        // The caller's entries are copied into a fresh bundle so the extra keys are never written
        // into paramsBundle. Because putAll runs first, the 'requestId' and 'invitees' puts below
        // override any caller entries with the same names.
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        bundle.putString("requestId", requestId);
        // friendsId is sent as one string under 'invitees'. Unlike the list-taking methods further
        // down, no joining happens here, so any formatting is up to the caller.
        bundle.putString("invitees", friendsId);

        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/invite";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity,
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerInvited callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));
                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                // Only the result check matters here: a passing invite calls onSuccess with a null
                // payload, and any 'data' in the response is ignored.
                if (isSuccess) {
                    callback.onSuccess(1, null);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerInvited callbackError msg=" + msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Request Server Reward List的活动，接口
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void requestServerRewardList(Activity activity, Bundle paramsBundle, final ResultCallback<List<RewardItem>> callback) {
        String url = mFBSocialAppHost + "social/reward_list";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(mSecretKey, paramsBundle),
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerRewardList callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));

                //解析result并返回相应的错误码信息
                handleRewardListCallback(response, callback);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerRewardList callbackError msg=" + msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Shared success path for the reward list. After the result check it requires a 'data' object,
     * then maps each element of 'reward_list' to a RewardItem, keeping the server's order. A
     * missing or non-array 'reward_list' still yields onSuccess with an empty list: data {} gives
     * size 0, while an array of three entries gives three items.
     */
    private void handleRewardListCallback(JSONObject response, final ResultCallback<List<RewardItem>> callback) {
        boolean isSuccess = paraseResultAndCallback(response, callback);
        JSONObject data = response.optJSONObject("data");
        if (isSuccess && data != null) {
            List<RewardItem> rewardItemList = new ArrayList<RewardItem>();
            JSONArray rewardList = data.optJSONArray("reward_list");
            if (rewardList != null) {
                for (int i = 0; i < rewardList.length(); i++) {
                    // optJSONObject(i) returns null for an element that is not a JSON object, and
                    // that null is passed to the RewardItem constructor as is.
                    RewardItem item = new RewardItem(rewardList.optJSONObject(i));
                    rewardItemList.add(item);
                }
            }
            callback.onSuccess(1, rewardItemList);
        }
    }

    /**
     * Request Server领取奖励的接口
     * @param activity
     * @param rewardId
     * @param shareType
     * @param paramsBundle
     * @param callback
     */
    public void requestServerGetReward(Activity activity, String rewardId, String shareType,
                                       Bundle paramsBundle, final ResultCallback<String> callback) {
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        // Only a rewardId equal to "0" causes the key to be omitted; "1" or "" is still sent.
        // Because the literal is the receiver, a null rewardId does not throw and is put as a null
        // value.
        if (!"0".equals(rewardId)) {
            bundle.putString("rewardId", rewardId);
        }
        // The shareType argument travels under the request key 'rewardType'.
        bundle.putString("rewardType", shareType);

        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/reward";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerGetReward callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));
                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");

                if (isSuccess && data != null) {
                    // The reward type the server echoes back is returned rather than the argument.
                    // optString returns a String even when the key is absent, so this callback
                    // never receives null.
                    String type = data.optString("rewardType");
                    callback.onSuccess(1, type);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerGetReward callbackError msg=" + msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * 获取分享奖励的记录接口
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void requestServerRewardRecord(Activity activity, Bundle paramsBundle, final ResultCallback<List<RewardRecordItem>> callback) {
        String url = mFBSocialAppHost + "social/reward_record";
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(mSecretKey, paramsBundle),
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerRewardRecord callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));

                //解析result并返回相应的错误码信息
                handlerRewardRecordCallback(response, callback);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerRewardRecord callbackError msg=" +msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Mirrors handleRewardListCallback but reads 'record_list' into RewardRecordItem objects. When
     * that array is absent, an empty list is still delivered with code 1, as long as 'data'
     * exists.
     */
    private void handlerRewardRecordCallback(JSONObject response, final ResultCallback<List<RewardRecordItem>> callback) {
        boolean isSuccess = paraseResultAndCallback(response, callback);
        JSONObject data = response.optJSONObject("data");
        if (isSuccess && data != null) {
            List<RewardRecordItem> rewardRecordItemList = new ArrayList<RewardRecordItem>();
            JSONArray rewardRecordList = data.optJSONArray("record_list");
            if (rewardRecordList != null) {
                for (int i = 0; i < rewardRecordList.length(); i++) {
                    RewardRecordItem item = new RewardRecordItem(rewardRecordList.optJSONObject(i));
                    rewardRecordItemList.add(item);
                }
            }
            callback.onSuccess(1, rewardRecordItemList);
        }
    }

    /**
     * Request Server Share分享的活动接口
     * @param activity
     * @param postId
     * @param shareType
     * @param paramsBundle
     * @param callback
     */
    public void requestServerShared(Activity activity, String postId, String shareType,
                                    Bundle paramsBundle, final ResultCallback<String> callback) {
        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        // postId is added only when StringVerifyUtil.isNotEmpty accepts it, so a share without a
        // post reference sends just the caller's keys plus 'shareType'.
        if (StringVerifyUtil.isNotEmpty(postId)) {
            bundle.putString("postId", postId);
        }
        // Unlike requestServerGetReward, shareType is sent here under its own name, 'shareType'.
        bundle.putString("shareType", shareType);

        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/share";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity,
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerShared callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));
                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");

                if (isSuccess && data != null) {
                    // As in the reward call, the server's echoed 'shareType' is delivered rather
                    // than the argument that was sent.
                    String type = data.optString("shareType");
                    callback.onSuccess(1, type);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerShared callbackError msg=" + msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Request Server Get Friends Status的接口
     * @param activity
     * @param friendList
     * @param paramsBundle
     * @param callback
     */
    public void requestFriendsStatus(Activity activity, List<Friend> friendList, Bundle paramsBundle,
                                     final ResultCallback<JSONObject> callback) {
        // Joins the friends' FB ids with commas. Each id is appended followed by a comma, then the
        // final character is removed, so ids 11 and 22 give "11,22," and then "11,22".
        StringBuilder sb = new StringBuilder();
        // The size check keeps deleteCharAt from running on an empty builder, where it would use
        // index -1. An empty friendList therefore sends an empty string.
        if (friendList.size() > 0) {
            for (int i = 0; i < friendList.size(); i++) {
                Friend friend = friendList.get(i);
                sb.append(friend.getFbId() + ",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }

        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        // 'friendList' carries the joined id string, not a JSON array.
        bundle.putString("friendList", sb.toString());

        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/getfriendlist";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity,
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestFriendsStatus callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));
                // This handler has no comment line, but it follows the same gating as the others:
                // onSuccess with the raw data object only when the check passes and 'data' exists.
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestFriendsStatus callbackError msg="+msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Request Server Get Red Point Status的活动接口
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void requestRedPointStatus(Activity activity, Bundle paramsBundle, final ResultCallback<JSONObject> callback) {
        String url = mFBSocialAppHost + "social/initstatus";
        // Sends the caller's bundle unchanged, and the raw data object comes back to the caller,
        // as in requestServerLiked.
        DoRequestUtil.getInstance().doPostRequest(activity, url, getRequestEntity(mSecretKey, paramsBundle),
                true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestRedPointStatus callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));

                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestRedPointStatus callbackError msg=" +msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Request Server 领取礼包的活动接口
     * @param activity
     * @param tokenIds
     * @param paramsBundle
     * @param callback
     */
    public void requestServerReceiveGift(Activity activity, List<String> tokenIds, Bundle paramsBundle,
                                         final ResultCallback<JSONObject> callback) {
        // Same comma join as requestFriendsStatus, applied to plain strings: tokens "a", "b" and
        // "c" become "a,b,c". An empty list leaves the builder empty, and the size check skips the
        // trailing-character delete.
        StringBuilder sb = new StringBuilder();
        if (tokenIds.size() > 0) {
            for (int i = 0; i < tokenIds.size(); i++) {
                sb.append(tokenIds.get(i) + ",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }

        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        // 'list' is also the key requestServerPresentGift uses for its ids, so the two requests
        // differ only by URL path and by what the caller puts in the list.
        bundle.putString("list", sb.toString());

        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/receivegift";
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerReceiveGift callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));
                boolean isSuccess = paraseResultAndCallback(response, callback);
                // Receiving a gift reports only pass or fail: onSuccess gets a null payload and
                // the response's 'data' is not read.
                if (isSuccess) {
                    callback.onSuccess(1, null);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerReceiveGift callbackError msg=" + msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Request Server 送出礼包的接口
     * @param activity
     * @param fbids
     * @param paramsBundle
     * @param callback
     */
    public void requestServerPresentGift(Activity activity, List<String> fbids, Bundle paramsBundle,
                                         final ResultCallback<JSONObject> callback) {
        // Joins recipient ids exactly as requestServerReceiveGift joins tokens: "x" and "y" become
        // "x,y", and an empty list sends "".
        StringBuilder sb = new StringBuilder();
        if (fbids.size() > 0) {
            for (int i = 0; i < fbids.size(); i++) {
                sb.append(fbids.get(i) + ",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }

        Bundle bundle = new Bundle();
        bundle.putAll(paramsBundle);
        bundle.putString("list", sb.toString());

        RequestEntity requestEntity = getRequestEntity(mSecretKey, bundle);
        String url = mFBSocialAppHost + "social/sendgift";
        // The request is built and sent the same way as for receiving a gift, but the success
        // handler below returns the response's 'data' object instead of null.
        DoRequestUtil.getInstance().doPostRequest(activity, url, requestEntity, true, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject response) {
                LogHelper.i(TAG, "requestServerPresentGift callbackSuccess result=" +
                        (response == null ? "null" : response.toString()));

                //解析result并返回相应的错误码信息
                boolean isSuccess = paraseResultAndCallback(response, callback);
                JSONObject data = response.optJSONObject("data");
                if (isSuccess && data != null) {
                    // Unlike requestServerReceiveGift, a passing result with a 'data' object
                    // delivers that object, and a passing result without 'data' delivers nothing.
                    callback.onSuccess(1, data);
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "requestServerPresentGift callbackError msg=" + msg);
                callback.onError(0, msg);
            }
        });
    }

}

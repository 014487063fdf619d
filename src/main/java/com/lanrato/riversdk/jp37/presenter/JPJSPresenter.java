/*
 * Carries out the page requests that the JavaScript bridge forwards. Each public method parses the
 * JSON parameter string, reads the page's callback name, runs the SDK action and answers the page
 * through the JSCallback with a JSON result built by buildResultJson. Bind, unbind and account
 * switch go through JPBindManagerImpl and JPLoginManagerImpl with a ResultCallback. On success the
 * page is answered first and then the host is informed, while failure and error only answer the
 * page. Every result carries the gp, fb and tw bind details read from JPUserInformation at the
 * moment it is built, and malformed JSON or any exception while starting a request is logged with
 * no answer to the page.
 */
package com.lanrato.riversdk.jp37.presenter;

import android.app.Activity;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonHolder;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.AccountBindInfoCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.presenter.BasePresenter;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.jp37.login.JPLoginManagerImpl;
import com.lanrato.riversdk.jp37.login.manager.JPBindManagerImpl;
import com.lanrato.riversdk.jp37.model.BindInfo;
import com.lanrato.riversdk.jp37.model.JPUserInformation;
import com.lanrato.riversdk.jp37.model.JSParams;
import com.lanrato.riversdk.jp37.model.PlatBindInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JPJSPresenter extends BasePresenter {
    public static final String TAG = "JPJSPresenter";

    /**
     * Field names read from the page's JSON parameters.
     */
    public static final String CALLBACK_KEY = "callback";
    public static final String TYPE_KEY = "type";
    public static final String CODE_KEY = "code";

    public static final String EXTEND_KEY = "extend";
    public static final String PW_KEY = "pw";

    /**
     * Does no SDK work; it only answers the page with result 1, the localized init-success message
     * and the current bind details.
     */
    public void bindInit(Activity activity, String json, JSCallback callback) {
        LogHelper.i(TAG, "bindInit params = " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String callbackStr = jsonObject.optString(CALLBACK_KEY);
            // The success message is a string resource looked up by name; if the lookup or the
            // parsing throws, the catch below logs it and the page is never called back.
            String result = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_init_success"));

            String jsParams = buildResultJson(1, result);
            LogHelper.d(TAG, "bindInit callback js params = " + jsParams);
            callback.onFinished(callbackStr, jsParams);
        } catch (Exception e) {
            LogHelper.e(TAG, "bindInit Exception = " + e);
        }
    }

    /**
     * Builds the reply JSON. For result 1 and msg "ok" it yields a JSParams with result "1", msg
     * "ok" and data.bind_info holding four entries in the order gp, fb, tw, gc, where gc always
     * has an empty name and account. Field names in the output come from JSParams, BindInfo and
     * PlatBindInfo as Gson serializes them.
     */
    private String buildResultJson(int result, String msg) {
        List<PlatBindInfo> bindInfos = new ArrayList<PlatBindInfo>();

        bindInfos.add(new PlatBindInfo("gp", JPUserInformation.getInstance().getGpName(), JPUserInformation.getInstance().getGpAccount()));
        bindInfos.add(new PlatBindInfo("fb", JPUserInformation.getInstance().getFbName(), JPUserInformation.getInstance().getFbAccount()));
        bindInfos.add(new PlatBindInfo("tw", JPUserInformation.getInstance().getTwName(), JPUserInformation.getInstance().getTwAccount()));
        bindInfos.add(new PlatBindInfo("gc", "", ""));  //ゲームセンターのパラメータ

        BindInfo bindInfo = new BindInfo();
        bindInfo.setBind_info(bindInfos);

        JSParams jsParams = new JSParams();
        jsParams.setData(bindInfo);
        jsParams.setMsg(msg);
        // Success passes 1 and the failure paths pass their error code through unchanged, so the
        // page tells outcomes apart by this string.
        jsParams.setResult(String.valueOf(result));

        return GsonHolder.getInstance().toJson(jsParams);
    }

    public void bindAccount(Activity activity, String json, JSCallback callback) {
        LogHelper.i(TAG, "bindAccount params = " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String callbackStr = jsonObject.optString(CALLBACK_KEY);
            // optString gives "" for a missing type, which toUserType maps to NULL_TYPE.
            String platType = jsonObject.optString(TYPE_KEY);
            bindPlatform(activity, platType, callbackStr, callback);
        } catch (Exception e) {
            LogHelper.e(TAG, "bindAccount Exception = " + e);
        }
    }

    private void bindPlatform(final Activity activity, final String platType, final String callbackStr, final JSCallback callback) {
        // An unknown type reaches JPBindManagerImpl as NULL_TYPE. On success the page is answered
        // before the host bind-info callback fires.
        JPBindManagerImpl.bindPlatform(activity, toUserType(platType), new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> bindInfo) {
                String msg = bindInfo.get("msg");
                String jsParams = buildResultJson(1, msg);
                LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);
                callback.onFinished(callbackStr, jsParams);
                notifyBindInfo(bindInfo);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failure and error are answered alike: the error code becomes the result and the
                // error message becomes the msg.
                String jsParams = buildResultJson(errorCode, errorMessage);
                callback.onFinished(callbackStr, jsParams);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                String jsParams = buildResultJson(errorCode, errorMessage);
                callback.onFinished(callbackStr, jsParams);
            }
        });
    }

    public void debindAccount(Activity activity, String json, JSCallback callback) {
        LogHelper.i(TAG, "debindAccount params = " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String callbackStr = jsonObject.optString(CALLBACK_KEY);
            String platType = jsonObject.optString(TYPE_KEY);
            debindPlatform(activity, platType, callbackStr, callback);
        } catch (Exception e) {
            LogHelper.e(TAG, "debindAccount Exception = " + e);
        }
    }

    private void debindPlatform(final Activity activity, final String platType, final String callbackStr, final JSCallback callback) {
        JPBindManagerImpl.unBindPlatform(activity, toUserType(platType), new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> bindInfo) {
                String msg = bindInfo.get("msg");
                String jsParams = buildResultJson(1, msg);
                callback.onFinished(callbackStr, jsParams);
                // Only after the page is answered does the unbind outcome decide between switching
                // account and notifying the host.
                handleLogout(activity, toUserType(platType), bindInfo);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                String jsParams = buildResultJson(errorCode, errorMessage);
                callback.onFinished(callbackStr, jsParams);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                String jsParams = buildResultJson(errorCode, errorMessage);
                callback.onFinished(callbackStr, jsParams);
            }
        });
    }

    public void switchAccount(Activity activity, String json, JSCallback callback) {
        LogHelper.i(TAG, "switchAccount");
        try {
            JSONObject jsonObject = new JSONObject(json);
            String callbackStr = jsonObject.optString(CALLBACK_KEY);
            String platType = jsonObject.optString(TYPE_KEY);

            // extend and pw carry the migration code and its password into the DataBundle; both
            // are "" when absent.
            String extend = jsonObject.optString(EXTEND_KEY);
            String pw = jsonObject.optString(PW_KEY);
            switchPlatform(activity, platType, extend, pw, callbackStr, callback);

        } catch (Exception e) {
            LogHelper.e(TAG, "reward Exception = " + e);
        }
    }

    private void switchPlatform(final Activity activity, final String platType, final String extend, final String pw, 
            final String callbackStr, final JSCallback callback) {
        UserType userType = toUserType(platType);
        // Starts at 1 and becomes 2 only for a Facebook switch while the Facebook SDK holds a
        // current access token. For example, type "fb" with a cached token gives 2, and type "gp"
        // always gives 1.
        int fbLoginBehavior = 1;
        if (UserType.FACEBOOK_TYPE == userType) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token != null) {
                fbLoginBehavior = 2;
            }
        }

        DataBundle dataBundle = new DataBundle();
        dataBundle.putStringData("USERTYPE", userType.toString());
        dataBundle.putIntData("FB_LOGINBEHAVIOR", fbLoginBehavior);
        dataBundle.putStringData("MIGRATE_CODE", extend);
        dataBundle.putStringData("MIGRATE_CODE_PWD", pw);

        // On success the page is answered first. Then the login manager receives result code 1
        // with the localized switch-success message and the login result map.
        JPLoginManagerImpl.getInstance().resumeSwitchAccount(activity, dataBundle, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> loginResult) {
                String msg = loginResult.get("msg");
                String jsParams = buildResultJson(1, msg);
                callback.onFinished(callbackStr, jsParams);

                String switchResult = activity.getString(ResourceUtils.getStringId(activity, "k1_sdk_switch_account_success"));
                JPLoginManagerImpl.getInstance().onSwitchAccountResult(activity, 1, switchResult, loginResult);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                String jsParams = buildResultJson(errorCode, errorMessage);
                callback.onFinished(callbackStr, jsParams);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                String jsParams = buildResultJson(errorCode, errorMessage);
                callback.onFinished(callbackStr, jsParams);
            }
        });
    }

    public void copyFollowerCode(Activity activity, String json) {
        LogHelper.i(TAG, "copyFollowerCode params = " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing code field yields "", which is still copied and toasted.
            String copyCode = jsonObject.optString(CODE_KEY);

            ActivityUtils.copyToClipboard(activity, copyCode);
            ToastUtil.toastByResName(activity, "k1_sdk_copy_success");
        } catch (Exception e) {
            LogHelper.e(TAG, "copyFollowerCode Exception = " + e);
        }
    }

    /**
     * Maps the page's platform code to a UserType by exact, case-sensitive match: "fb", "tw", "gp"
     * and "mg" map to Facebook, Twitter, Google and migration code. Anything else, including "FB",
     * "" or null, gives NULL_TYPE.
     */
    private UserType toUserType(String platType) {
        UserType userType = UserType.NULL_TYPE;
        if ("fb".equals(platType)) {
            userType = UserType.FACEBOOK_TYPE;
        } else if ("tw".equals(platType)) {
            userType = UserType.TWITTER_TYPE;
        } else if ("gp".equals(platType)) {
            userType = UserType.GOOGLE_TYPE;
        } else if ("mg".equals(platType)) {
            userType = UserType.MIGRATE_CODE;
        }
        return userType;
    }

    /**
     * Only an "ISLOGOUT" value of exactly "1" triggers the account switch, and in that case the
     * host bind-info callback is not told. A missing key or any other value notifies the host
     * instead.
     */
    private void handleLogout(Activity activity, UserType userType, Map<String, String> bindInfo) {
        String isLogout = bindInfo.get("ISLOGOUT");
        if ("1".equals(isLogout)) {
            JPLoginManagerImpl.getInstance().switchAccount(activity, userType, isLogout);
        } else {
            notifyBindInfo(bindInfo);
        }
    }

    private void notifyBindInfo(Map<String, String> bindInfo) {
        // Without a registered ACCOUNT_BINDINFO callback, the bind info is dropped silently.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO)) {
            AccountBindInfoCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.ACCOUNT_BINDINFO);
            JPLoginManagerImpl.getInstance().dispatchResult(bindInfo, callback);
        }
    }
}

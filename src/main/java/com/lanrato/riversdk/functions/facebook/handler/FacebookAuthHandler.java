/*
 * Adapts the platform's generic AuthHandler contract onto a FacebookSdk instance created in the
 * constructor. initConfig initializes that SDK and marks the handler as initialized. auth first
 * calls initConfig if that has not happened yet, then chooses the flow from authType: 0 logs in, 1
 * logs out and 2 logs in while asking for new permissions. SDK login results are handed to the
 * caller's AuthCallback unchanged. onActivityResult has to be relayed here so the SDK can finish
 * flows it started from an Activity.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.facebook.FacebookSdk;

public class FacebookAuthHandler extends AuthHandler {
    public static final String TAG = "FacebookAuthHandler";

    private FacebookSdk facebookSdk;
    /**
     * Only initConfig sets this to true, and nothing in this class sets it back to false, so at
     * most one lazy initialization happens inside auth.
     */
    private boolean initialized = false;

    public FacebookAuthHandler() {
        facebookSdk = new FacebookSdk();
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initConfig(Context context, PlatformInfo.Config config, AuthCallback<Integer> initCallback) {
        LogHelper.i(TAG, "init config = " + StringUtils.toJsonString(config));
        if (facebookSdk != null) {
            initialized = true;
            facebookSdk.init(context);
            // 初始化后直接回调成功
            if (initCallback != null) {
                // Success is reported with the value 1. The callback may be null because auth
                // calls this method with a null callback during lazy initialization.
                initCallback.onSuccess(1);
            }
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int authType, AuthCallback<Bundle> authCallback) {
        // An empty Bundle has no FB_LOGINBEHAVIOR key, so login falls back to the default behavior
        // 1.
        auth(activity, config, authType, new Bundle(), authCallback);
    }

    // 通用登录渠道调用sdk的接口，需要将type, config和callback都传入
    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int authType, Bundle bundle, AuthCallback<Bundle> authCallback) {
        LogHelper.i(TAG, "auth type = " + authType + " config = " + StringUtils.toJsonString(config));
        if (facebookSdk != null) {
            // 执行登录之前，需要先初始化
            if (!initialized) {
                // Uses the application context rather than the Activity. The null callback means
                // this lazy initialization reports nothing to the caller.
                this.initConfig(activity.getApplicationContext(), config, null);
            }

            // 执行对应的登录等等鉴权流程：0 登录，1 登出，2 绑定
            switch (authType) {
                case 0:
                    login(activity, false, bundle, authCallback);
                    break;
                case 1:
                    logout(authCallback);
                    break;
                case 2:
                    login(activity, true, bundle, authCallback);
                    break;
            }
        }
    }

    /**
     * @param bundle
     *              可在Bundle中传入 FB_LOGINBEHAVIOR 指定登录方式，默认为 1
     */
    private void login(Activity activity,
                       final boolean requestNewPermission,
                       Bundle bundle,
                       final AuthCallback<Bundle> authCallback) {
        // With a null callback the SDK login is not started at all.
        if (authCallback != null) {
            // 默认登录方式
            int loginBehavior = 1;
            if (bundle != null) {
                // For example, a bundle holding FB_LOGINBEHAVIOR = 2 yields 2, while a bundle
                // without the key yields 1.
                loginBehavior = bundle.getInt("FB_LOGINBEHAVIOR", 1);
            }

            facebookSdk.login(activity,
                    requestNewPermission,
                    loginBehavior,
                    new FacebookSdk.FacebookSdkCallback<Bundle>() {
                        @Override
                        public void onSuccess(Bundle result) {
                            authCallback.onSuccess(result);
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                            authCallback.onFailure(errorCode, msg);
                        }

                        @Override
                        public void onCancel() {
                            authCallback.onCancel();
                        }
                    }
            );

        }

    }

    private void logout(AuthCallback<Bundle> authCallback) {
        this.facebookSdk.logout();
        if (authCallback != null) {
            // Success is reported with an empty Bundle as soon as the SDK logout call returns;
            // logout has no failure or cancel path here.
            authCallback.onSuccess(new Bundle());
        }
    }

    /**
     * 渠道对应的onActivityResult的方法，回调到该类中
     */
    @Override
    public void onActivityResult(final Activity activity,
                                 final int requestCode,
                                 final int resultCode,
                                 final Intent result) {
        if (facebookSdk != null) {
            facebookSdk.onActivityResult(requestCode, resultCode, result);
        }
    }

    @Override
    public void invalidate(Context context) {

    }
}

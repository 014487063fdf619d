package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Arrays;

/**
 * Facebook SDK calls of the SDK. The login result Bundle holds "accessToken" and "businessToken"
 * (the Facebook user id).
 */
public class FacebookSdk {
    public static final String TAG = "FacebookSdk";

    private CallbackManager callbackManager;
    private FacebookSdkCallback<Bundle> loginCallback;

    public interface FacebookSdkCallback<T> {
        void onSuccess(T result);

        void onFailed(int errorCode, String msg);

        void onCancel();
    }

    public void init(Context context) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * A saved token is reused unless requestNewPermission is set. loginBehavior 2 logs in through
     * the web view (another account), any other value natively with fallback.
     */
    public void login(Activity activity, boolean requestNewPermission, int loginBehavior,
                      FacebookSdkCallback<Bundle> callback) {
        init(activity);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (!requestNewPermission && current != null) {
            callback.onSuccess(toBundle(current));
            return;
        }
        loginCallback = callback;
        LoginManager.getInstance().setLoginBehavior(loginBehavior == 2 ? LoginBehavior.WEB_VIEW_ONLY : LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                FacebookSdkCallback<Bundle> cb = takeLoginCallback();
                if (cb != null) {
                    cb.onSuccess(toBundle(loginResult.getAccessToken()));
                }
            }

            @Override
            public void onCancel() {
                FacebookSdkCallback<Bundle> cb = takeLoginCallback();
                if (cb != null) {
                    cb.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "login error = " + error.getMessage());
                FacebookSdkCallback<Bundle> cb = takeLoginCallback();
                if (cb != null) {
                    cb.onFailed(0, error.getMessage());
                }
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    private FacebookSdkCallback<Bundle> takeLoginCallback() {
        FacebookSdkCallback<Bundle> cb = loginCallback;
        loginCallback = null;
        return cb;
    }

    private static Bundle toBundle(AccessToken token) {
        Bundle bundle = new Bundle();
        bundle.putString("accessToken", token.getToken());
        bundle.putString("businessToken", token.getUserId());
        return bundle;
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}

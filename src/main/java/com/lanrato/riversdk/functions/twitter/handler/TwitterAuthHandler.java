package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.twitter.TwitterApi;

/**
 * Adapts TwitterApi to the AuthHandler interface: 0 login, 1 logout (drops the session), 2 bind
 * (a login).
 */
public class TwitterAuthHandler extends AuthHandler {
    public static final String TAG = "TwitterAuthHandler";

    @Override
    public String getName() {
        return "TwitterAuth";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void initConfig(Context context, PlatformInfo.Config config, AuthCallback<Integer> initCallback) {
        if (initCallback != null) {
            initCallback.onSuccess(1);
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int authType, AuthCallback<Bundle> authCallback) {
        auth(activity, config, authType, new Bundle(), authCallback);
    }

    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int authType, Bundle bundle, final AuthCallback<Bundle> authCallback) {
        if (authType == 1) {
            TwitterApi.getInstance().clearActiveSession();
            if (authCallback != null) {
                authCallback.onSuccess(new Bundle());
            }
        } else if (authType == 0 || authType == 2) {
            TwitterApi.getInstance().login(activity, new TwitterApi.TwitterCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle data) {
                    authCallback.onSuccess(data);
                }

                @Override
                public void onFailed(String error) {
                    authCallback.onFailure(0, error);
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent result) {
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void invalidate(Context context) {

    }
}

/*
 * Logout only clears the active session locally and succeeds at once. Login and bind both start
 * TwitterApi.login and report failure with code 0. Activity results go to TwitterApi so that a
 * pending login can finish.
 */
package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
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
    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int authType, Bundle bundle, final AuthCallback<Bundle> authCallback) {
        if (authType == 1) {
            TwitterApi.getInstance().clearActiveSession();
            // On logout a null callback is allowed and simply not called.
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
                    // TwitterApi reports failure only as a message, so code 0 is used.
                    authCallback.onFailure(0, error);
                }
            });
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent result) {
        TwitterApi.getInstance().onActivityResult(requestCode, resultCode, result);
    }
}

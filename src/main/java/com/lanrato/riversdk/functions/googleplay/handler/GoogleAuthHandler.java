/*
 * Each auth call reads the server client id from the string resource google_play_server_client_id.
 * It hands GPLoginProxy a callback that forwards success and failure unchanged; config and bundle
 * are not used. A login finishes only when the host passes its activity result to
 * onActivityResult.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.googleplay.login.GPLoginProxy;

/**
 * Adapts GPLoginProxy to the AuthHandler interface: 0 login, 1 logout, 2 bind (a login).
 */
public class GoogleAuthHandler extends AuthHandler {
    @Override
    public void auth(Activity activity, PlatformInfo.Config config, int authType, Bundle bundle, final AuthCallback<Bundle> authCallback) {
        // The resource is looked up by name, and the id is passed on to GPLoginProxy.
        String serverClientId = activity.getString(ResourceUtils.getStringId(activity, "google_play_server_client_id"));
        GPLoginProxy.LoginCallback callback = new GPLoginProxy.LoginCallback() {
            @Override
            public void onSuccess(Bundle result) {
                authCallback.onSuccess(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                authCallback.onFailure(code, msg);
            }
        };
        // An authType other than 0, 1 or 2 does nothing, and authCallback is never called.
        if (authType == 1) {
            GPLoginProxy.getInstance().logout(activity, serverClientId, callback);
        } else if (authType == 0 || authType == 2) {
            GPLoginProxy.getInstance().login(activity, serverClientId, callback);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent result) {
        // Every result is forwarded; GPLoginProxy checks the request code itself.
        GPLoginProxy.getInstance().onActivityResult(activity, requestCode, resultCode, result);
    }
}

/*
 * Base class for one platform's sign-in flow: the default init steps either do nothing or report
 * success, and each subclass must implement auth and onActivityResult.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;

/**
 * A platform's sign-in. authType: 0 login, 1 logout, 2 bind. A platform with nothing to set up
 * keeps the default init steps.
 */
public abstract class AuthHandler {

    public String getName() {
        // Defaults to the simple class name, so renaming a subclass changes its name.
        return getClass().getSimpleName();
    }

    public void init(Context context) {
    }

    public void initConfig(Context context, PlatformInfo.Config config, AuthCallback<Integer> initCallback) {
        if (initCallback != null) {
            // Reports success with the value 1 before returning; a null callback is allowed.
            initCallback.onSuccess(1);
        }
    }

    public void auth(Activity activity, PlatformInfo.Config config, int authType, AuthCallback<Bundle> authCallback) {
        // Supplies a fresh empty Bundle, so implementations never get null extras from this
        // overload.
        auth(activity, config, authType, new Bundle(), authCallback);
    }

    public abstract void auth(Activity activity, PlatformInfo.Config config, int authType, Bundle bundle, AuthCallback<Bundle> authCallback);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent result);

    public void invalidate(Context context) {
    }
}

/*
 * A lazily created singleton that runs Google sign-in, asking for both a server auth code and an
 * id token for the given server client id. login stores its callback and starts the sign-in
 * activity. The host must call onActivityResult, which reads the account from the returned intent
 * and answers the stored callback once. logout signs out through a freshly built client and
 * reports through its own callback.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in with a server client id. The login Bundle holds "authCode" and "idToken".
 */
public class GPLoginProxy {
    /**
     * Request code of the sign-in intent; results with other codes are ignored.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile GPLoginProxy instance;
    /**
     * Only one login can wait at a time; a second login replaces the first one's callback.
     */
    private LoginCallback loginCallback;

    public interface LoginCallback {
        void onSuccess(Bundle bundle);

        void onFailure(int code, String msg);
    }

    /**
     * The lock is taken only while the instance is still null, and the check is repeated inside
     * it.
     */
    public static GPLoginProxy getInstance() {
        if (instance == null) {
            synchronized (GPLoginProxy.class) {
                if (instance == null) {
                    instance = new GPLoginProxy();
                }
            }
        }
        return instance;
    }

    private GoogleSignInClient getClient(Activity activity, String serverClientId) {
        // The same server client id is used for both the auth code and the id token requests.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(serverClientId)
                .requestIdToken(serverClientId)
                .build();
        return GoogleSignIn.getClient(activity, options);
    }

    public void login(Activity activity, String serverClientId, LoginCallback callback) {
        // The callback is stored before the activity starts, so the result can find it.
        loginCallback = callback;
        activity.startActivityForResult(getClient(activity, serverClientId).getSignInIntent(), RC_SIGN_IN);
    }

    public void logout(Activity activity, String serverClientId, final LoginCallback callback) {
        getClient(activity, serverClientId).signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    callback.onSuccess(new Bundle());
                } else if (task.getException() instanceof ApiException) {
                    // An ApiException gives its status code; any other failure gives code 0 with
                    // the exception's text, which is "null" when there is no exception.
                    callback.onFailure(((ApiException) task.getException()).getStatusCode(), task.getException().getMessage());
                } else {
                    callback.onFailure(0, String.valueOf(task.getException()));
                }
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LoginCallback callback = loginCallback;
        // For another request code, or when no login is waiting, this returns without touching the
        // stored callback.
        if (requestCode != RC_SIGN_IN || callback == null) {
            return;
        }
        // The callback is cleared before the result is handled, so it is answered at most once.
        loginCallback = null;
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, and the catch
            // turns that into onFailure with its status code.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            Bundle bundle = new Bundle();
            bundle.putString("authCode", account.getServerAuthCode());
            bundle.putString("idToken", account.getIdToken());
            callback.onSuccess(bundle);
        } catch (ApiException e) {
            callback.onFailure(e.getStatusCode(), e.getMessage());
        }
    }
}

// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignIn. The sign-in
// screen answers with the extras "server_auth_code" and "id_token"; without an id token
// the result is a failure with "status_code" (12501, cancelled, when absent).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id_token") == null) {
            int status = data == null ? 12501 : data.getIntExtra("status_code", 12501);
            return Tasks.forException(new ApiException(status, "sign in failed"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra("server_auth_code"),
                data.getStringExtra("id_token")));
    }
}

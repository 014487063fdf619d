// Stand-in for Google sign-in's com.google.android.gms.auth.api.signin.GoogleSignInOptions.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null);
    final String serverClientId;
    final String idTokenClientId;

    private GoogleSignInOptions(String serverClientId, String idTokenClientId) {
        this.serverClientId = serverClientId;
        this.idTokenClientId = idTokenClientId;
    }

    public static final class Builder {
        private String serverClientId;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            idTokenClientId = options.idTokenClientId;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        /**
         * The ids are not compared; Play services' builder throws when they name two different
         * server clients.
         */
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, idTokenClientId);
        }
    }
}

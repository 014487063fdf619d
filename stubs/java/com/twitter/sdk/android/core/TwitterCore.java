// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (session manager only).
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    /**
     * Sessions live only in memory here; Twitter Kit persists them.
     */
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<TwitterSession>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}

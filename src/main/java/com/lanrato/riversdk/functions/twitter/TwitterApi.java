/*
 * Singleton that logs a user in through the Twitter Kit SDK and hands the result to a
 * TwitterCallback as a Bundle keyed by the LOGIN_ constants. login first reuses the active session
 * kept by TwitterCore's SessionManager. Without one, it starts interactive authorization through a
 * lazily created TwitterAuthClient. That client gets its answer through the Activity result, so
 * the host must forward onActivityResult here. clearActiveSession drops the stored session, so the
 * next login authorizes again.
 */
package com.lanrato.riversdk.functions.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Twitter登录
 */

public class TwitterApi {
    public static final String TAG = "TwitterApi";
    public static final String LOGIN_USERID = "LOGIN_USERID";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String LOGIN_SECRET = "LOGIN_SECRET";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TwitterApi instance;
    private TwitterAuthClient mAuthClient;

    public static TwitterApi getInstance() {
        if(instance == null) {
            synchronized (TwitterApi.class) {
                if(instance == null) {
                    instance = new TwitterApi();
                }
            }
        }
        return  instance;
    }

    private TwitterApi(){

    }

    /**
     * Created on demand under the same class lock, so onActivityResult can create it even if no
     * login has run.
     */
    private TwitterAuthClient getTwitterAuthClient(){
       if( mAuthClient == null) {
           synchronized (TwitterApi.class) {
               if(mAuthClient == null) {
                   mAuthClient = new TwitterAuthClient();
               }
           }
       }
       return mAuthClient;
    }


    public void login(final Activity activity, final TwitterCallback<Bundle> callback){
        // 先使用原来的登录信息进行登录
        TwitterCore core = TwitterCore.getInstance();
        SessionManager<TwitterSession> sessionManager = core.getSessionManager();
        TwitterSession twitterSession = sessionManager.getActiveSession();
        // A cached session yields a Bundle with only the token and secret. LOGIN_USERID and
        // LOGIN_USERNAME are set only on the authorization path, so callers must handle those keys
        // being absent.
        if(twitterSession != null) {
            TwitterAuthToken authToken = twitterSession.getAuthToken();
            if(authToken != null) {
                Bundle authBundle = new Bundle();
                authBundle.putString(LOGIN_TOKEN,authToken.token);
                authBundle.putString(LOGIN_SECRET,authToken.secret);
                // On this path the callback runs before login returns; on the authorization path
                // it runs later, from the SDK callback.
                callback.onSuccess(authBundle);
            } else {
                twitterAuth(activity,callback);
            }
        } else {
            twitterAuth(activity,callback);
        }
    }

    private void twitterAuth(Activity activity, final TwitterCallback<Bundle> callback){
        // authorize opens the Twitter login flow from the Activity; success or failure fires only
        // after the result reaches onActivityResult below.
        getTwitterAuthClient().authorize(activity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                Bundle loginBundle = new Bundle();
                // The numeric user id is stored as a decimal string, for example 12345 becomes
                // "12345".
                loginBundle.putString(LOGIN_USERID,String.valueOf(session.getUserId()));
                loginBundle.putString(LOGIN_USERNAME,session.getUserName());
                LogHelper.i(TAG, "login userId = " + session.getUserId() + " userName = " + session.getUserName());
                TwitterAuthToken authToken = session.getAuthToken();
                // 不输出token内容
                LogHelper.i(TAG,"login authToken = " + (authToken == null ? "null" : "not null"));
                // Without a token the Bundle carries only the user fields.
                if(authToken != null) {
                    loginBundle.putString(LOGIN_TOKEN,authToken.token);
                    loginBundle.putString(LOGIN_SECRET,authToken.secret);
                }
                callback.onSuccess(loginBundle);
            }

            @Override
            public void failure(TwitterException exception) {
                LogHelper.e(TAG, "login failure exception = " + exception);
                // A null exception still reports a generic failure message.
                if(exception != null) {
                    callback.onFailed(exception.getMessage());
                } else {
                    callback.onFailed("login failure");
                }
            }
        });

    }

    public void clearActiveSession(){
        TwitterCore core = TwitterCore.getInstance();
        SessionManager<TwitterSession> sessionManager = core.getSessionManager();
        // Only the stored session is cleared; the auth client is kept.
        sessionManager.clearActiveSession();
    }


    /**
     * 回调
     */
    public interface TwitterCallback<T> {
        void onSuccess(T data);
        void onFailed(String error);
    }


    /**
     * Activity result 回调给api,进行登录的回调处理
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Results for other request codes are ignored, so the host can pass every result through.
        if(requestCode == getTwitterAuthClient().getRequestCode()){
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }
}

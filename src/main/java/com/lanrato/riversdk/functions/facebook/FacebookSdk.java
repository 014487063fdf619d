/*
 * Runs Facebook login, sharing, friend lists and game requests against one CallbackManager that
 * init creates on first use. Login keeps its caller in loginCallback and takes it out when a
 * result arrives, so that caller is answered at most once. Each dialog registers on the shared
 * manager just before it shows. Friend lists need a current access token and arrive from an
 * asynchronous Graph request.
 */
package com.lanrato.riversdk.functions.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.common.log.LogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/**
 * Facebook SDK calls of the SDK. The login result Bundle holds "accessToken" and "businessToken"
 * (the Facebook user id).
 */
public class FacebookSdk {
    public static final String TAG = "FacebookSdk";

    /**
     * Null until the first init; after that it is reused, and onActivityResult does nothing while
     * it is null.
     */
    private CallbackManager callbackManager;
    /**
     * The caller of the login in progress; a later login replaces it.
     */
    private FacebookSdkCallback<Bundle> loginCallback;

    public interface FacebookSdkCallback<T> {
        void onSuccess(T result);

        void onFailed(int errorCode, String msg);

        void onCancel();
    }

    /**
     * The context is not used; repeated calls keep the first manager.
     */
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
        // Example: with a saved token and requestNewPermission false, the callback immediately
        // gets that token and its user id, and no dialog opens.
        if (!requestNewPermission && current != null) {
            callback.onSuccess(toBundle(current));
            return;
        }
        loginCallback = callback;
        LoginManager.getInstance().setLoginBehavior(loginBehavior == 2 ? LoginBehavior.WEB_VIEW_ONLY : LoginBehavior.NATIVE_WITH_FALLBACK);
        // Each result branch takes the stored caller instead of capturing callback, so only the
        // latest login's caller is answered, and only once.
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
                    // The Facebook error gives no numeric code here, so 0 goes with its message.
                    cb.onFailed(0, error.getMessage());
                }
            }
        });
        // Only public_profile is requested; the outcome comes back through onActivityResult and
        // the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    /**
     * Reads the waiting caller and leaves null behind, so a second result finds nothing to call.
     */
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
            // Routes the result to whichever login, share or game-request callback is registered
            // on the manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Share members: the share and game request dialogs report through callbackManager, so their
     * result needs onActivityResult. Share results give the post id; the picture share wraps it in
     * a Bundle under "postId".
     */
    public void shareImage(Activity activity, String imgPath, final FacebookSdkCallback<Bundle> callback) {
        // imgPath is a local file path that becomes a file URI.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(imgPath))).build();
        // The post id string is repacked under postId; failure and cancel pass through unchanged.
        share(activity, new SharePhotoContent.Builder().addPhoto(photo).build(), new FacebookSdkCallback<String>() {
            @Override
            public void onSuccess(String postId) {
                Bundle bundle = new Bundle();
                bundle.putString("postId", postId);
                callback.onSuccess(bundle);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                callback.onFailed(errorCode, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void shareLinkContent(Activity activity, String title, String description, String imageUrl,
                                 String linkUrl, FacebookSdkCallback<String> callback) {
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentTitle(title).setContentDescription(description);
        // A null image or link is left unset rather than parsed.
        if (imageUrl != null) {
            builder.setImageUrl(Uri.parse(imageUrl));
        }
        if (linkUrl != null) {
            builder.setContentUrl(Uri.parse(linkUrl));
        }
        share(activity, builder.build(), callback);
    }

    /**
     * An Open Graph "like" of the page at linkUrl.
     */
    public void shareOpenGraphAction(Activity activity, String linkUrl, FacebookSdkCallback<String> callback) {
        // The liked page goes under the object property, which setPreviewPropertyName then names
        // as the preview.
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("og.likes").putString("object", linkUrl).build();
        share(activity, new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("object").setAction(action).build(), callback);
    }

    /**
     * Each share makes a new ShareDialog and registers it on the shared manager before show, so
     * its result can reach callback.
     */
    private void share(Activity activity, ShareContent content, final FacebookSdkCallback<String> callback) {
        init(activity);
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                LogHelper.e(TAG, "share error = " + error.getMessage());
                // Share errors carry no numeric code, so 0 is passed.
                callback.onFailed(0, error.getMessage());
            }
        });
        dialog.show(content);
    }

    /**
     * Friends from the Graph API: each a Bundle of "id" (for invitable friends the invite token),
     * "name" and "picture" (url).
     */
    public void getInvitableFriends(FacebookSdkCallback<Bundle[]> callback) {
        requestFriends("me/invitable_friends", callback);
    }

    public void getInGameFriends(FacebookSdkCallback<Bundle[]> callback) {
        requestFriends("me/friends", callback);
    }

    private void requestFriends(String graphPath, final FacebookSdkCallback<Bundle[]> callback) {
        // With no current token the call fails at once with code 0, and no request is sent.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onFailed(0, "no Facebook login");
            return;
        }
        Bundle parameters = new Bundle();
        // Only id, name and picture are asked for.
        parameters.putString("fields", "id,name,picture");
        new GraphRequest(token, graphPath, parameters, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onFailed(response.getError().getErrorCode(), response.getError().getErrorMessage());
                    return;
                }
                // A missing data array gives an empty array, not a failure.
                JSONArray data = response.getJSONObject().optJSONArray("data");
                Bundle[] friends = new Bundle[data == null ? 0 : data.length()];
                for (int i = 0; i < friends.length; i++) {
                    JSONObject friend = data.optJSONObject(i);
                    JSONObject picture = friend.optJSONObject("picture");
                    friends[i] = new Bundle();
                    friends[i].putString("id", friend.optString("id"));
                    friends[i].putString("name", friend.optString("name"));
                    // The picture URL is nested as picture.data.url, and any missing level gives
                    // an empty string; for example {"picture":{"data":{"url":"u"}}} yields u.
                    friends[i].putString("picture", picture == null ? ""
                            : picture.optJSONObject("data") == null ? "" : picture.optJSONObject("data").optString("url"));
                }
                callback.onSuccess(friends);
            }
        }).executeAsync();
    }

    /**
     * Game requests: an invite, or a gift (action SEND of objectId). The result Bundle holds
     * "requestId" and "to" (the recipients).
     */
    public void inviteFriends(Activity activity, String message, String title, String[] friendsInviteToken,
                              FacebookSdkCallback<Bundle> callback) {
        // A null token array sets no recipients.
        gameRequest(activity, new GameRequestContent.Builder().setMessage(message).setTitle(title)
                .setRecipients(friendsInviteToken == null ? null : Arrays.asList(friendsInviteToken)).build(), callback);
    }

    public void sendGift(Activity activity, String message, String title, String objectId, String[] giftToken,
                         FacebookSdkCallback<Bundle> callback) {
        // SEND with objectId turns the request into a gift of that object.
        gameRequest(activity, new GameRequestContent.Builder().setMessage(message).setTitle(title)
                .setActionType(GameRequestContent.ActionType.SEND).setObjectId(objectId)
                .setRecipients(giftToken == null ? null : Arrays.asList(giftToken)).build(), callback);
    }

    private void gameRequest(Activity activity, GameRequestContent content, final FacebookSdkCallback<Bundle> callback) {
        init(activity);
        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                Bundle bundle = new Bundle();
                bundle.putString("requestId", result.getRequestId());
                // The recipients list is copied into a String array under to.
                bundle.putStringArray("to", result.getRequestRecipients().toArray(new String[0]));
                callback.onSuccess(bundle);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // As with shares, the error code is 0.
                callback.onFailed(0, error.getMessage());
            }
        });
        dialog.show(content);
    }
}

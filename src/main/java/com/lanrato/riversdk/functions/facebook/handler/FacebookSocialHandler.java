/*
 * Exposes Facebook sharing, friend lists, invites and gifts behind the SocialHandler interface by
 * forwarding each request to a FacebookSdk created in the constructor. Each public operation logs
 * its arguments and requires both the SDK and the caller's callback to be non-null. It then wraps
 * the caller's callback in a FacebookSdkCallback that relays success, failure and cancel
 * unchanged. share additionally routes by content.shareType to a link share or an Open Graph
 * share, and both of those wrap the SDK's String result into a Bundle under "postId". Unlike the
 * auth handler, no SDK init call is made here.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.functions.facebook.FacebookSdk;

import java.util.Arrays;

public class FacebookSocialHandler extends SocialHandler {
    private static final String TAG = "FacebookSocialHandler";

    /**
     * share never compares against TYPE_SHARE. Any shareType other than TYPE_OPEN_GRAPH, such as
     * 0, 1 or 5, is sent as a link share.
     */
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_OPEN_GRAPH = 2;

    /**
     * This handler constructs its own FacebookSdk, separate from the instance created by
     * FacebookAuthHandler's constructor.
     */
    private FacebookSdk facebookSdk;

    public FacebookSocialHandler() {
        facebookSdk = new FacebookSdk();
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }


    @Override
    public void init(Context context) {

    }

    @Override
    public void shareImage(Activity activity,
                           PlatformInfo.Config config,
                           String imgPath,
                           SocialCallback<Bundle> shareCallback) {
        LogHelper.i(TAG, "share config = " + StringUtils.toJsonString(config));
        LogHelper.i(TAG, "share imgPath = " + imgPath);
        // A null callback skips the share entirely rather than sharing without reporting back.
        if (facebookSdk != null && shareCallback != null) {
            facebookSdk.shareImage(activity, imgPath,
                    new FacebookSdk.FacebookSdkCallback<Bundle>() {
                        @Override
                        public void onSuccess(Bundle result) {
                            shareCallback.onSuccess(result);
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                            shareCallback.onFailure(errorCode, msg);
                        }

                        @Override
                        public void onCancel() {
                            shareCallback.onCancel();
                        }
                    });
        }
    }

    @Override
    public void share(Activity activity,
                      PlatformInfo.Config config,
                      ShareContent content,
                      SocialCallback<Bundle> shareCallback) {
        LogHelper.i(TAG, "share config = " + StringUtils.toJsonString(config));
        LogHelper.i(TAG, "share content = " + StringUtils.toJsonString(content));
        // Null content also means no share and no callback, because all ShareContent fields are
        // read inside the branches.
        if (facebookSdk != null && shareCallback != null && content != null) {
            if (content.shareType != TYPE_OPEN_GRAPH) {
                shareLinkContent(activity, content, shareCallback);
            } else {
                shareOpenGraphAction(activity, content, shareCallback);
            }

        }
    }

    /**
     * 链接分享
     *
     * @param content 分享内容
     */
    private void shareLinkContent(Activity activity,
                                  final ShareContent content,
                                  final SocialCallback<Bundle> shareCallback) {
        // Title, description, image URL and link URL are passed to the SDK exactly as they are
        // stored in ShareContent.
        facebookSdk.shareLinkContent(activity,
                content.title,
                content.description,
                content.imageUrl,
                content.linkUrl,
                new FacebookSdk.FacebookSdkCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The SDK reports a String, which is placed under "postId" so the caller
                        // receives the same Bundle shape as other SocialCallback<Bundle> results.
                        Bundle bundle = new Bundle();
                        bundle.putString("postId", result);
                        shareCallback.onSuccess(bundle);
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        shareCallback.onFailure(errorCode, msg);
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.onCancel();
                    }
                }
        );
    }


    /**
     * 以 Open Graph 的方式分享
     *
     * @param content 分享内容
     */
    private void shareOpenGraphAction(Activity activity,
                                      final ShareContent content,
                                      final SocialCallback<Bundle> shareCallback) {
        // Only linkUrl goes to the SDK on this path; title, description and imageUrl are not
        // passed.
        facebookSdk.shareOpenGraphAction(activity,
                content.linkUrl,
                new FacebookSdk.FacebookSdkCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Bundle bundle = new Bundle();
                        // The result is wrapped the same way as in the link share, so callers read
                        // "postId" whichever share path ran.
                        bundle.putString("postId", result);
                        shareCallback.onSuccess(bundle);
                    }

                    @Override
                    public void onFailed(int errorCode, String msg) {
                        shareCallback.onFailure(errorCode, msg);
                    }

                    @Override
                    public void onCancel() {
                        shareCallback.onCancel();
                    }
                }
        );
    }

    /**
     * 获取可以邀请的好友信息
     */
    @Override
    public void getInvitableFriendsInfo(Context context,
                                        PlatformInfo.Config config,
                                        final SocialCallback<Bundle[]> inviteableFriendsCallback) {
        LogHelper.i(TAG, "getInvitableFriendsInfo");
        if (facebookSdk != null && inviteableFriendsCallback != null) {
            // The SDK call receives only the callback; context and config are not passed on, and
            // the resulting array reaches the caller as the SDK returned it.
            facebookSdk.getInvitableFriends(new FacebookSdk.FacebookSdkCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] result) {
                    inviteableFriendsCallback.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    inviteableFriendsCallback.onFailure(errorCode, msg);
                }

                @Override
                public void onCancel() {
                    inviteableFriendsCallback.onCancel();
                }
            });
        }
    }

    /**
     * 获取游戏内的好友信息
     */
    @Override
    public void getInGameFriendsInfo(Context context,
                                     PlatformInfo.Config config,
                                     final SocialCallback<Bundle[]> inGameFriendsCallback) {
        LogHelper.i(TAG, "getInGameFriendsInfo");
        if (facebookSdk != null && inGameFriendsCallback != null) {
            // Follows the same forwarding pattern as the invitable-friends query, using a
            // different SDK method.
            facebookSdk.getInGameFriends(new FacebookSdk.FacebookSdkCallback<Bundle[]>() {
                @Override
                public void onSuccess(Bundle[] result) {
                    inGameFriendsCallback.onSuccess(result);
                }

                @Override
                public void onFailed(int errorCode, String msg) {
                    inGameFriendsCallback.onFailure(errorCode, msg);
                }

                @Override
                public void onCancel() {
                    inGameFriendsCallback.onCancel();
                }
            });
        }
    }

    /**
     * 邀请好友
     */
    @Override
    public void inviteFriends(Activity activity,
                              PlatformInfo.Config config,
                              String message,
                              String title,
                              String[] friendsInviteToken,
                              final SocialCallback<Bundle> inviteCallback) {
        LogHelper.i(TAG, "inviteFriends message = " + message + " title = " + title);
        // Arrays.toString prints "null" for a null token array, so this logging line does not
        // throw on a missing array.
        LogHelper.i(TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(friendsInviteToken));
        if (facebookSdk != null && inviteCallback != null) {
            // Message, title and tokens are passed through unchanged; the SDK's Bundle result is
            // relayed as is.
            facebookSdk.inviteFriends(activity, message, title, friendsInviteToken,
                    new FacebookSdk.FacebookSdkCallback<Bundle>() {
                        @Override
                        public void onSuccess(Bundle result) {
                            inviteCallback.onSuccess(result);
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                            inviteCallback.onFailure(errorCode, msg);
                        }

                        @Override
                        public void onCancel() {
                            inviteCallback.onCancel();
                        }
                    });
        }

    }

    /**
     * 赠送礼物
     */
    @Override
    public void sendGift(Activity activity,
                         PlatformInfo.Config config,
                         String message,
                         String title,
                         String objectId,
                         String[] giftToken,
                         final SocialCallback<Bundle> giftListener) {
        LogHelper.i(TAG, "sendGift message = " + message
                + " title = " + title + " objectId = " + objectId);
        LogHelper.i(TAG, "sendGift friendsId = " + Arrays.toString(giftToken));
        if (facebookSdk != null && giftListener != null) {
            // objectId and the giftToken array are passed straight to the SDK alongside the
            // message and title.
            facebookSdk.sendGift(activity, message, title, objectId, giftToken,
                    new FacebookSdk.FacebookSdkCallback<Bundle>() {
                        @Override
                        public void onSuccess(Bundle result) {
                            giftListener.onSuccess(result);
                        }

                        @Override
                        public void onFailed(int errorCode, String msg) {
                            giftListener.onFailure(errorCode, msg);
                        }

                        @Override
                        public void onCancel() {
                            giftListener.onCancel();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent data) {
        if (facebookSdk != null) {
            // Activity results must be relayed so the SDK can complete share, invite or gift flows
            // that it started through an Activity.
            facebookSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isSupported() {
        // Always reports support; it does not check whether the SDK instance is available.
        return true;
    }
}

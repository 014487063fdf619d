/*
 * Base class for the per-platform social handlers, and a factory that caches one handler per
 * SocialType. Sharing and activity-result handling are abstract. The friends, invite and gift
 * calls default to a failure through their callback, so a platform supports them only by
 * overriding those methods.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler;
import com.lanrato.riversdk.functions.twitter.handler.TwitterSocialHandler;

import java.util.EnumMap;
import java.util.Map;

/**
 * A platform's social calls. Friends, invite and gift fail on a platform that has none.
 */
public abstract class SocialHandler {

    /**
     * Read and written only inside the synchronized getHandler.
     */
    private static final Map<SocialType, SocialHandler> HANDLERS = new EnumMap<>(SocialType.class);

    /**
     * The handler of a platform, one per process: a share's result comes back through the same
     * handler's onActivityResult.
     */
    public static synchronized SocialHandler getHandler(SocialType type) {
        // synchronized makes the lookup and insert atomic, so two threads asking for the same type
        // on first use still get one shared instance.
        SocialHandler handler = HANDLERS.get(type);
        if (handler == null) {
            // Any type other than FACEBOOK_TYPE gets a TwitterSocialHandler, so a new SocialType
            // constant would also map to Twitter until this branch changes.
            handler = type == SocialType.FACEBOOK_TYPE ? new FacebookSocialHandler() : new TwitterSocialHandler();
            HANDLERS.put(type, handler);
        }
        return handler;
    }

    public abstract String getName();

    public abstract void init(Context context);

    public abstract void shareImage(Activity activity, PlatformInfo.Config config, String imgPath,
                                    SocialCallback<Bundle> shareCallback);

    public abstract void share(Activity activity, PlatformInfo.Config config, ShareContent content,
                               SocialCallback<Bundle> shareCallback);

    public void getInvitableFriendsInfo(Context context, PlatformInfo.Config config,
                                        SocialCallback<Bundle[]> inviteableFriendsCallback) {
        unsupported(inviteableFriendsCallback);
    }

    public void getInGameFriendsInfo(Context context, PlatformInfo.Config config,
                                     SocialCallback<Bundle[]> inGameFriendsCallback) {
        unsupported(inGameFriendsCallback);
    }

    public void inviteFriends(Activity activity, PlatformInfo.Config config, String message, String title,
                              String[] friendsInviteToken, SocialCallback<Bundle> inviteCallback) {
        unsupported(inviteCallback);
    }

    public void sendGift(Activity activity, PlatformInfo.Config config, String message, String title,
                         String objectId, String[] giftToken, SocialCallback<Bundle> giftListener) {
        unsupported(giftListener);
    }

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract boolean isSupported();

    /**
     * A null callback is skipped silently. Otherwise the failure uses code 0 and the handler's
     * name: a getName of "Demo" gives "Demo does not support this call".
     */
    private void unsupported(SocialCallback<?> callback) {
        if (callback != null) {
            callback.onFailure(0, getName() + " does not support this call");
        }
    }
}

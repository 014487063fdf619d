/*
 * Keeps one pending share callback from share until the matching activity result. share builds a
 * composer intent, stores the callback and starts the intent with REQUEST_CODE_SHARE, and
 * onActivityResult answers the callback and clears it. shareImage is share with only imageUrl set.
 * init does nothing, and isSupported always returns true.
 */
package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.callback.SocialCallback;
import com.lanrato.riversdk.core.social.model.ShareContent;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.URL;

/**
 * Shares to Twitter through the tweet composer: the description, the link and the picture at
 * imageUrl (a local file). The composer's activity result ends the share.
 */
public class TwitterSocialHandler extends SocialHandler {
    private static final String TAG = "TwitterSocialHandler";
    /**
     * Request code matched in onActivityResult; results with other codes are left alone.
     */
    private static final int REQUEST_CODE_SHARE = 0x3701;

    /**
     * A second share started before the first returns replaces this callback.
     */
    private SocialCallback<Bundle> pendingCallback;

    @Override
    public String getName() {
        return "TwitterSocial";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void shareImage(Activity activity, PlatformInfo.Config config, String imgPath,
                           SocialCallback<Bundle> shareCallback) {
        ShareContent content = new ShareContent();
        content.imageUrl = imgPath;
        share(activity, config, content, shareCallback);
    }

    @Override
    public void share(Activity activity, PlatformInfo.Config config, ShareContent content,
                      SocialCallback<Bundle> shareCallback) {
        LogHelper.i(TAG, "share content = " + StringUtils.toJsonString(content));
        // With a null callback or null content, nothing happens and no answer is given.
        if (shareCallback != null && content != null) {
            try {
                TweetComposer.Builder builder = new TweetComposer.Builder(activity).text(content.description);
                if (StringUtils.isNotEmpty(content.linkUrl)) {
                    // new URL throws on a malformed link, and the catch reports that as a failure
                    // with code 0.
                    builder.url(new URL(content.linkUrl));
                }
                if (StringUtils.isNotEmpty(content.imageUrl)) {
                    // imageUrl is treated as a local file path, not a web address.
                    builder.image(Uri.fromFile(new File(content.imageUrl)));
                }
                // The callback is stored just before the start and cleared in the catch, so a
                // start that fails leaves no pending callback.
                pendingCallback = shareCallback;
                activity.startActivityForResult(builder.createIntent(), REQUEST_CODE_SHARE);
            } catch (Exception e) {
                pendingCallback = null;
                shareCallback.onFailure(0, e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialCallback<Bundle> callback = pendingCallback;
        // For a wrong request code, or when no share is waiting, this returns without touching the
        // stored callback.
        if (requestCode != REQUEST_CODE_SHARE || callback == null) {
            return;
        }
        pendingCallback = null;
        // Any result other than RESULT_OK is reported as cancel.
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(new Bundle());
        } else {
            callback.onCancel();
        }
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}

// Stand-in for the Facebook SDK's com.facebook.share.model.SharePhoto (a picture by its Uri).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Only a Uri; the SDK's also takes a bitmap and caption.
 */
public final class SharePhoto {
    private final Uri imageUrl;

    private SharePhoto(Builder builder) {
        imageUrl = builder.imageUrl;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {
        private Uri imageUrl;

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}

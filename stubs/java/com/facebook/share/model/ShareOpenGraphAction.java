// Stand-in for the Facebook SDK's com.facebook.share.model.ShareOpenGraphAction (action type and
// string properties only).
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareOpenGraphAction {
    private final Bundle bundle;

    private ShareOpenGraphAction(Builder builder) {
        bundle = new Bundle(builder.bundle);
    }

    /**
     * Keys added by putString have no getter here, unlike the SDK's getString(key).
     */
    public String getActionType() {
        return bundle.getString("og:type");
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder setActionType(String actionType) {
            bundle.putString("og:type", actionType);
            return this;
        }

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}

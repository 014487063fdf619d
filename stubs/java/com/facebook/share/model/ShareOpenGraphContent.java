// Stand-in for the Facebook SDK's com.facebook.share.model.ShareOpenGraphContent.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(Builder builder) {
        // No content url can be set here, though the SDK's builder allows one.
        super(null);
        action = builder.action;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    public static final class Builder {
        private ShareOpenGraphAction action;

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        /** Not kept: the stand-in's share screen gets only the action type. */
        public Builder setPreviewPropertyName(String previewPropertyName) {
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}

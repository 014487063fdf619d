// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog (request code 64207). The
// Facebook screen gets the content's url or pictures; it answers with the extra "post_id".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public static final int REQUEST_CODE = 64207;

    public ShareDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected String validate(ShareContent content) {
        if (content instanceof SharePhotoContent) {
            // No upper count is checked; the SDK refuses more than six photos.
            if (((SharePhotoContent) content).getPhotos().isEmpty()) {
                return "Must specify at least one Photo in SharePhotoContent.";
            }
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                Uri uri = photo.getImageUrl();
                if (uri == null) {
                    return "SharePhoto does not have a Bitmap or ImageUrl specified";
                }
                if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).isFile()) {
                    return "Unable to attach images: " + uri;
                }
            }
        } else if (content instanceof ShareOpenGraphContent) {
            // Only a missing action is refused; the SDK also demands an action type and a preview
            // property name.
            if (((ShareOpenGraphContent) content).getAction() == null) {
                return "Must specify a non-null ShareOpenGraphAction";
            }
        }
        return null;
    }

    @Override
    protected void putContent(Intent intent, ShareContent content) {
        if (content.getContentUrl() != null) {
            intent.putExtra("link", content.getContentUrl().toString());
        }
        if (content instanceof SharePhotoContent) {
            ArrayList<Uri> photos = new ArrayList<Uri>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getImageUrl());
            }
            intent.putParcelableArrayListExtra("photos", photos);
        } else if (content instanceof ShareOpenGraphContent) {
            intent.putExtra("action_type", ((ShareOpenGraphContent) content).getAction().getActionType());
        }
    }

    @Override
    protected Sharer.Result createResult(Intent data) {
        return new Sharer.Result(data.getStringExtra("post_id"));
    }
}

/*
 * Checks that sharing a picture to Facebook passes the file to the share dialog as a photo and
 * sends the dialog's answer to the SDK callback. The test writes a small file, shares it twice
 * through `sqSDKShareToSocialAPP`, and answers each share by forwarding an activity result with
 * the Facebook request code. Each callback call is stored as code plus message, so the final list
 * shows both outcomes in order.
 */
package com.lanrato.riversdk.jp37;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.widget.ShareDialog;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.SocialType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** sqSDKShareToSocialAPP to Facebook: the picture goes to the share dialog, its answer to the callback. */
@RunWith(RobolectricTestRunner.class)
public class ShareToSocialAppTest {
    @Test
    public void facebookShareGives1OrTheFailureWithMsg() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "share.jpg");
        // Three bytes are enough; the share only needs a real file at this path.
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        final List<String> results = new ArrayList<>();
        // Stores code and message as one string, so a result without a message would show as
        // "null".
        SDKCallback callback = (code, result) -> results.add(code + " " + result.get("msg"));
        RiverSDKApi api = RiverSDKApi.getInstance("jp37");

        api.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "", "", picture.getPath(), callback);
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The share starts the dialog for a result, with the picture as the first entry of its
        // "photos" list, given as a file URI.
        assertEquals(Uri.fromFile(picture), dialog.<Uri>getParcelableArrayListExtra("photos").get(0));
        api.onActivityResult(activity, ShareDialog.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));

        api.sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "", "", picture.getPath(), callback);
        api.onActivityResult(activity, ShareDialog.REQUEST_CODE, Activity.RESULT_CANCELED,
                new Intent().putExtra("error_message", "network error"));
        // The success entry reads "1 " with an empty message, while the cancelled share reports 0
        // with the error text from the result intent.
        assertEquals(List.of("1 ", "0 network error"), results);
    }
}

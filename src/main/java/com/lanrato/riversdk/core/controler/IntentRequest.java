/*
 * Records how the app was opened. It stores any data URI from the launch intent on the shared
 * UserInformation instance and sets a numeric deep-link source flag, checking for a Facebook App
 * Link target first, then a URI containing "google", then one containing "line".
 */
package com.lanrato.riversdk.core.controler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInformation;

public class IntentRequest {

    private Context mContext;

    public IntentRequest(Context context){
        mContext = context;
    }

    public void handleInboundIntent(Intent intent) {
        Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(mContext, intent);
        if (intent != null) {
            Uri deepLink = intent.getData();
            if(deepLink != null){
                String deepLinkURL = deepLink.toString();
                UserInformation.getInstance().setDeepLinkURL(deepLinkURL);
            }
        }
        // 1: facebook, 2: google, 3: line
        if(targetUri != null){
            // The checks run in order, so a URI that is both an App Link and contains "google"
            // gets flag 1; if none match, the flag is left unchanged.
            UserInformation.getInstance().setDeeplinkFlag(1);
        }else if(isGoogleDeepLink(intent)){
            UserInformation.getInstance().setDeeplinkFlag(2);
        }else if(isLineDeepLink(intent)){
            UserInformation.getInstance().setDeeplinkFlag(3);
        }
    }

    // 判断 intent中data的url是否包含google
    private boolean isGoogleDeepLink(Intent intent){
        Uri deepLink = intent.getData();
        // A plain substring match on the whole URI, so any host, path or query containing "google"
        // counts; likewise "online" in a URI satisfies the "line" check.
        return deepLink != null && deepLink.toString().contains("google");
    }

    private boolean isLineDeepLink(Intent intent){
        Uri deepLink = intent.getData();
        return deepLink !=null && deepLink.toString().contains("line");
    }


}

package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.widget.Toast;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Hidden entry opened by repeated taps on a dialog title: it turns the SDK log on.
 */
public class SecretEntryHelper {
    public static final String TAG = "SecretEntryHelper";

    public static void trigger(Activity activity, String entry) {
        LogHelper.init(null, true);
        LogHelper.i(TAG, "secret entry " + entry);
        Toast.makeText(activity, "SDK log on", Toast.LENGTH_SHORT).show();
    }
}

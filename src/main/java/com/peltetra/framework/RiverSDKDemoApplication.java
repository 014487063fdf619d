/*
 * Application subclass that installs MultiDex before the River SDK application attaches its base
 * context.
 */
package com.peltetra.framework;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class RiverSDKDemoApplication extends RiverSDKApplication {

    @Override
    protected void attachBaseContext(Context context) {
        // MultiDex is installed first so that classes in secondary dex files can load when the
        // parent attach runs.
        MultiDex.install(context);
        super.attachBaseContext(context);
    }
}

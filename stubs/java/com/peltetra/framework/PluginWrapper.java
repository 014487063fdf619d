// Stand-in of the RSDK host framework: plug-in ids and names from the config, the main thread, and the
// game Activity's events for the plug-ins.
package com.peltetra.framework;

import android.os.Handler;
import android.os.Looper;

import com.peltetra.framework.controller.impl.RSDKPlatform;

import java.util.Map;

public class PluginWrapper {
    /** The config entry of a plug-in class, given by its full or simple name. */
    private static Map<String, String> getConf(String className) {
        for (Map<String, String> p : Wrapper.getPluginConf()) {
            String name = p.get("className");
            if (name != null && (name.equals(className) || name.endsWith("." + className))) return p;
        }
        return null;
    }

    public static String getSuportPluginId(String className) {
        Map<String, String> p = getConf(className);
        return p == null ? null : p.get("pluginId");
    }

    public static String getSuportPluginname(String className) {
        Map<String, String> p = getConf(className);
        return p == null ? null : p.get("pluginName");
    }

    /** Runs at once on the main thread, else posts to it. */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void setActivityCallback(IActivityCallback callback) {
        RSDKPlatform.getInstance().addActivityCallback(callback);
    }
}

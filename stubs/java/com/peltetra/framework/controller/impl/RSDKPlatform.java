// Stand-in of the RSDK host framework: the game's entry. init reads the config and creates each plug-in
// with the game Activity; plug-in results reach the game's listeners on the main thread.
package com.peltetra.framework.controller.impl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.peltetra.framework.IActivityCallback;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.Wrapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RSDKPlatform {
    /** Listener kinds, the same numbers as the config's plug-in types. */
    public static final int USER = 0, PAY = 1, SHARE = 2;

    public interface ResultListener {
        void onResult(int code, String msg);
    }

    private static RSDKPlatform instance;
    private final ResultListener[] listeners = new ResultListener[3];
    private final List<IActivityCallback> activityCallbacks = new ArrayList<>();
    private final Map<String, Object> plugins = new LinkedHashMap<>();
    private Activity activity;
    private String currentPayPluginId;

    public static synchronized RSDKPlatform getInstance() {
        if (instance == null) instance = new RSDKPlatform();
        return instance;
    }

    public void setListener(int kind, ResultListener listener) {
        listeners[kind] = listener;
    }

    /** Hands a plug-in's result to the game's listener of that kind. */
    public void onResult(final int kind, final int code, final String msg) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listeners[kind] != null) listeners[kind].onResult(code, msg);
            }
        });
    }

    /** Starts the framework with the app's config res/raw/rsdk_config.json. */
    public void init(Activity activity) {
        try (InputStream in = activity.getResources().openRawResource(activity.getResources()
                .getIdentifier("rsdk_config", "raw", activity.getPackageName()))) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            init(activity, buf.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("RSDK config unreadable", e);
        }
    }

    /** Starts the framework with a config (see Wrapper) on the main thread: creates each plug-in. */
    public void init(Activity activity, String config) throws Exception {
        Wrapper.setConfig(config);
        this.activity = activity;
        activityCallbacks.clear();
        plugins.clear();
        currentPayPluginId = null;
        for (Map<String, String> p : Wrapper.getPluginConf()) {
            try {
                plugins.put(p.get("pluginId"), Class.forName(p.get("className"))
                        .getConstructor(Context.class).newInstance(activity));
            } catch (Exception e) {
                Log.e("RSDKPlatform", "plug-in " + p.get("className") + " not created", e);
            }
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Object getPlugin(String pluginId) {
        return plugins.get(pluginId);
    }

    public void addActivityCallback(IActivityCallback callback) {
        activityCallbacks.add(callback);
    }

    /** The plug-ins' callbacks the game Activity forwards its events to. */
    public List<IActivityCallback> getActivityCallbacks() {
        return new ArrayList<>(activityCallbacks);
    }

    public void setCurrentPayPluginId(String pluginId) {
        currentPayPluginId = pluginId;
    }

    public String getCurrentPayPluginId() {
        return currentPayPluginId;
    }
}

// Stand-in of the RSDK host framework: the framework's config (developer info, plug-in list, server URLs).
// Config JSON: {"developerInfo": {k: v}, "plugins": [{"type": 1 pay | 2 share, "pluginId", "pluginName",
// "showName" (string resource name or label), "className", and server URLs "r_login_url", "r_order_url",
// "r_nofify_url"}]}.
package com.peltetra.framework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Wrapper {
    private static Hashtable<String, String> developerInfo = new Hashtable<>();
    private static List<Map<String, String>> plugins = new ArrayList<>();

    public static void setConfig(String json) throws JSONException {
        JSONObject config = new JSONObject(json);
        Hashtable<String, String> info = new Hashtable<>();
        JSONObject dev = config.optJSONObject("developerInfo");
        for (Iterator<String> it = dev == null ? null : dev.keys(); it != null && it.hasNext(); ) {
            String k = it.next();
            info.put(k, dev.getString(k));
        }
        List<Map<String, String>> list = new ArrayList<>();
        JSONArray array = config.getJSONArray("plugins");
        for (int i = 0; i < array.length(); i++) {
            JSONObject p = array.getJSONObject(i);
            Map<String, String> conf = new HashMap<>();
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String k = it.next();
                conf.put(k, p.getString(k));
            }
            list.add(conf);
        }
        developerInfo = info;
        plugins = list;
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        return new Hashtable<>(developerInfo);
    }

    /** All plug-ins of the config, in config order. */
    public static List<Map<String, String>> getPluginConf() {
        return plugins;
    }

    /** The plug-ins of one type (1 pay, 2 share), in config order. */
    public static List<Map<String, String>> getPluginConf(int type) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> p : plugins) {
            if (String.valueOf(type).equals(p.get("type"))) list.add(p);
        }
        return list;
    }

    /** A server parameter of the plug-in with that name; null when none has it. */
    public static String getSDKParm(String pluginName, String key) {
        for (Map<String, String> p : plugins) {
            if (p.get(key) != null && p.get("pluginName") != null && p.get("pluginName").equals(pluginName)) {
                return p.get(key);
            }
        }
        return null;
    }

    public static String getSDKParm_r_order_url(String pluginName) {
        return getSDKParm(pluginName, "r_order_url");
    }

    public static String getSDKParm_r_nofify_url(String pluginName) {
        return getSDKParm(pluginName, "r_nofify_url");
    }
}

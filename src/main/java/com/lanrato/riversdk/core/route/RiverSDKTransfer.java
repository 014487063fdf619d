/*
 * Resolves a channel id to that channel's SDK API and Application implementations. Two static
 * tables map "gm99" and "jp37" to class names, and the getters look up the name and create the
 * object through ReflectUtil.getObject. A null result ends in a RuntimeException naming both the
 * class path and the channel id.
 */
package com.lanrato.riversdk.core.route;

import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.core.api.BaseApplication;
import com.lanrato.riversdk.core.api.RiverSDKBaseApi;
import com.lanrato.riversdk.core.model.DataBundle;

/**
 * <p>
 * SDK类统一管理类
 */
public class RiverSDKTransfer {

    private static final DataBundle API_PATH_CONFIG = new DataBundle();
    private static final DataBundle APPLICATION_PATH_CONFIG = new DataBundle();

    static {
        // Runs once when the class loads, so both tables are filled before either getter can be
        // called.
        initApiPathConfig();
        initApplicationPathConfig();
    }

    private static void initApiPathConfig() {
        API_PATH_CONFIG.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        API_PATH_CONFIG.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
    }

    private static void initApplicationPathConfig() {
        APPLICATION_PATH_CONFIG.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        APPLICATION_PATH_CONFIG.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
    }

    public static RiverSDKBaseApi getRiverSDKApi(String channelId) {
        String path = API_PATH_CONFIG.getStringData(channelId);
        Object obj = ReflectUtil.getObject(path);
        if (obj == null) {
            throw new RuntimeException(path + " RiverSDK:Create " + channelId + " RiverSDKBaseApi Object Failed");
        } else {
            // The cast assumes the configured class is a RiverSDKBaseApi; a class of another type
            // fails here with a ClassCastException rather than with the message above.
            return (RiverSDKBaseApi) obj;
        }
    }

    public static BaseApplication getRiverSDKApplication(String channelId) {
        String path = APPLICATION_PATH_CONFIG.getStringData(channelId);
        Object obj = ReflectUtil.getObject(path);
        if (obj == null) {
            throw new RuntimeException(path + " RiverSDK:Create " + channelId + " Application Object Failed");
        } else {
            // The cast assumes the configured class extends BaseApplication; any other type fails
            // here with a ClassCastException.
            return (BaseApplication) obj;
        }
    }
}

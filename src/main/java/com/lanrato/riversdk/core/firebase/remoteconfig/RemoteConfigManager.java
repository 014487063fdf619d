/*
 * Reads the condition_event value from Firebase Remote Config and deserializes it with the shared
 * Gson instance. An unset, empty or malformed value is turned into null, so callers only need to
 * check for null.
 */
package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHolder;

/**
 * 读取Firebase远程配置
 */
public class RemoteConfigManager {
    private static final String TAG = "RemoteConfigManager";
    /** 条件事件配置，JSON: {"dollarEvent":{"isWork":"1","base":"1"}} */
    private static final String KEY_CONDITION_EVENT = "condition_event";

    private static final RemoteConfigManager instance = new RemoteConfigManager();

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    /**
     * @return 条件事件配置，没有配置或格式错误时为null
     */
    public ConditionEvent getConditionEvent(Context context) {
        // The raw string is logged before parsing, which shows the exact value whenever parsing
        // fails.
        String value = FirebaseRemoteConfig.getInstance().getString(KEY_CONDITION_EVENT);
        LogHelper.i(TAG, "condition_event=" + value);
        // TextUtils.isEmpty treats both null and the empty string as "no config".
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // Only JsonSyntaxException is caught; valid JSON with unknown or missing fields still
            // parses, and the missing fields stay null.
            return GsonHolder.getInstance().fromJson(value, ConditionEvent.class);
        } catch (JsonSyntaxException e) {
            LogHelper.w(TAG, "condition_event parse error:" + e.getMessage());
            return null;
        }
    }
}

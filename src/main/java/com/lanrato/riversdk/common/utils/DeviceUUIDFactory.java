/*
 * Provides a per-install random UUID: the first constructor call in a process loads it from
 * private preferences or creates and stores one, and every instance then returns the same static
 * value.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存在 SP 中，之后一直返回同一个值
 */
public class DeviceUUIDFactory {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";

    /**
     * Static and volatile so the double-checked lock publishes it to all threads; later
     * constructions skip the preferences read, whatever context they pass.
     */
    private static volatile UUID uuid;

    public DeviceUUIDFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUUIDFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        // A stored string that is not a valid UUID makes fromString throw
                        // IllegalArgumentException out of the constructor.
                        uuid = UUID.fromString(id);
                    } else {
                        uuid = UUID.randomUUID();
                        // apply writes asynchronously; if the process dies first, the next launch
                        // generates a different UUID.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}

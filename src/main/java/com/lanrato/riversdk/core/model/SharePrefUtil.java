/*
 * Contract for boolean, string and int preference reads and writes, where each call takes the
 * Context that resolves the storage.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

/**
 * SP 读写接口，由各 Dao 实现
 */
public interface SharePrefUtil {

    void setBool(Context context, String key, boolean value);

    boolean getBool(Context context, String key, boolean defValue);

    void setString(Context context, String key, String value);

    String getString(Context context, String key, String defValue);

    int getInt(Context context, String key, int defValue);

    void setInt(Context context, String key, int value);
}

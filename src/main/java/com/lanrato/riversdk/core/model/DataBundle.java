/*
 * Wraps one Android Bundle as a loosely typed settings store whose getters tolerate values stored
 * under other types.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * 对 Bundle 的简单封装，用于保存配置参数
 */
public class DataBundle {

    private final Bundle data = new Bundle();

    public void putStringData(String key, String value) {
        data.putString(key, value);
    }

    /** 不存在时返回 null；非字符串的值（如 meta-data 中的数字）返回其字符串形式 */
    public String getStringData(String key) {
        Object value = data.get(key);
        // E.g. an int 5 stored under the key is read back as "5".
        return value == null ? null : String.valueOf(value);
    }

    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    /** 布尔值或 "true"/"false" 字符串；不存在时返回默认值 */
    public boolean getBoolData(String key, boolean defValue) {
        Object value = data.get(key);
        // Any other type, such as an int 1, yields defValue instead of being treated as true.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // parseBoolean ignores case and returns false for any other text, e.g. "yes".
            return Boolean.parseBoolean((String) value);
        }
        return defValue;
    }

    public void putBundle(Bundle bundle) {
        if (bundle != null) {
            // putAll overwrites existing keys with the incoming values.
            data.putAll(bundle);
        }
    }

    public Bundle getData() {
        // Returns the live Bundle, so edits made by the caller change this store.
        return data;
    }
}

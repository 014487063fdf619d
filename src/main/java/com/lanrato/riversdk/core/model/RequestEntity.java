/*
 * Flattens a Bundle into a string map of request parameters.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * 请求参数：由 Bundle 中的键值构建，值一律为字符串
 */
public class RequestEntity extends HashMap<String, String> {

    public RequestEntity(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Null values are dropped rather than stored as the text "null" that
                // String.valueOf would produce.
                if (value != null) {
                    put(key, String.valueOf(value));
                }
            }
        }
    }
}

/*
 * Null-aware string checks and a converter that renders any object as JSON-like text for logs.
 */
package com.lanrato.riversdk.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        // Whitespace counts as content, so " " is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** null 时返回 "null" */
    public static String valueOf(Object obj) {
        return String.valueOf(obj);
    }

    /** 日志用：JSON 对象原样输出，其它对象以 JSON 形式输出 */
    public static String toJsonString(Object obj) {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof JSONObject || obj instanceof JSONArray || obj instanceof String) {
            // Strings come back unquoted, and the org.json types already print as JSON.
            return obj.toString();
        }
        try {
            // Other objects are serialized with the shared Gson; if that throws, toString is used
            // instead.
            return GsonHolder.getInstance().toJson(obj);
        } catch (Exception e) {
            return String.valueOf(obj);
        }
    }
}

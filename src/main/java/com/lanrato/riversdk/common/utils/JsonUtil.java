/*
 * Flattens the top level of a JSON object into a map of strings.
 */
package com.lanrato.riversdk.common.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 工具类
 */
public class JsonUtil {

    /** 第一层键值转为字符串 Map（嵌套对象取其 JSON 文本） */
    public static Map<String, String> jsonObject2Map(JSONObject jsonObject) {
        // A null object yields an empty, mutable map instead of null.
        Map<String, String> map = new HashMap<String, String>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text: {"a":1,"b":{"c":2}} becomes a→"1" and
            // b→"{"c":2}"; the HashMap does not keep key order.
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }
}

package com.lanrato.riversdk.core.model;

import java.util.HashMap;

/**
 * 字符串键值集合，用于保存 SDKConfig 中的游戏配置
 */
public class DataMap extends HashMap<String, String> {

    /** 不存在时返回 null */
    public String getStringData(String key) {
        return get(key);
    }
}

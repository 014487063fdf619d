/*
 * Holds one Gson instance for the whole SDK; Gson instances can be used from several threads at
 * once.
 */
package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * 全局共用的 Gson 对象
 */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}

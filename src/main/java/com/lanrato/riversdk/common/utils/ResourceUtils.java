/*
 * Resolves resources of the app's own package by name and type through Resources.getIdentifier.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;

/**
 * 按名称查找资源 ID，找不到时返回 0
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        // The name carries no type prefix, for example "app_name" with type "string"; an unknown
        // name gives 0.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    /** View 的 id */
    public static int getResourceId(Context context, String name) {
        // Uses the "id" type, so this finds view IDs, not other resource kinds.
        return getIdentifier(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}

/*
 * Names the supported store platforms and keeps their API keys in process-wide static fields set
 * through static setters; Config carries a platform name.
 */
package com.lanrato.riversdk.component.core.model;

/**
 * 商店平台及其配置
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, ONESTORE, THIRD_PARTY
    }

    private static String googleApiKey;
    private static String oneStoreAppId;
    private static String oneStoreApiKey;

    /**
     * Overwrites any earlier key for the whole process.
     */
    public static void setGoogleApiKey(String apiKey) {
        googleApiKey = apiKey;
    }

    public static void setOneStoreConfig(String appId, String apiKey) {
        // Both values are replaced together, so passing null for one clears it.
        oneStoreAppId = appId;
        oneStoreApiKey = apiKey;
    }

    /**
     * Settings handed to a platform's auth or social handler.
     */
    public static class Config {
        public final String name;

        public Config(String name) {
            // The name cannot change after construction.
            this.name = name;
        }
    }
}

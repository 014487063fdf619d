/*
 * Static string settings for the game integration: identifiers, signing and passport keys, and
 * third-party app ids, kept as strings even when the value is numeric.
 */
package com.lanrato.riversdk.core.config;

/**
 * 游戏接入配置（示例值）。SDKInformation 通过反射读取全部静态字段。
 */
public class SDKConfig {

    /** 游戏 id */
    public static String PRODUCTID = "1001";
    /** 游戏代码 */
    public static String GAMECODE = "sample";
    /** 签名密钥 */
    public static String SECRETKEY = "sample-secret-key";
    /** 通行证密钥 */
    public static String PASSPORTKEY = "sample-passport-key";
    /** 广告投放代码 */
    public static String PTCODE = "jp37";
    /** Google Play 公钥 */
    public static String GOOGLE_API_KEY = "sample-google-api-key";
    /** SDK 语言（SDKUtil.configSDKLocale 的编号），空表示跟随系统 */
    public static String LANGUAGE = "8";
    /**
     * These fields are public and not final, so they can be reassigned at runtime before anything
     * reads them.
     */
    public static String FACEBOOK_APP_ID = "100000000000001";
    public static String APPFLYER_KEY = "sample-appsflyer-key";
    public static String ADWORDS_APP_ID = "900000001";
    public static String ADWORDS_APP_INSTALL_LABEL = "sample-install-label";
    /**
     * The install value is kept as a decimal string such as "0.00", so parse it before doing
     * arithmetic.
     */
    public static String ADWORDS_APP_INSTALL_VALUE = "0.00";
    public static String ONESTORE_API_KEY = "sample-onestore-key";
    public static String ONESTORE_APPID = "sample-onestore-appid";
}

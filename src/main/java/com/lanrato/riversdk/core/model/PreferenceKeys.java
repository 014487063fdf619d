/*
 * String constants whose values name entries in stored app settings. They cover purchase and order
 * data, locale, deep links, the push token, permission dialog timing, resource lists, announcement
 * popups, upload progress, and login, account and role details. The class has no logic; it only
 * gives each stored entry one shared spelling.
 */
package com.lanrato.riversdk.core.model;

/**
 * Only the string values reach storage, so renaming a field is harmless, while editing a value
 * makes anything already saved under the old text unreachable.
 */
public class PreferenceKeys {

    public static final String REMARK = "PREF_REMARK";
    public static final String PURCHASE_TYPE = "PREF_PURCHASE_TYPE";
    /**
     * The value is spelled "THRID", not like the field name; keep that exact text, because stored
     * entries are keyed by it.
     */
    public static final String THIRD_PAYMENT_STATUS = "PREF_THRIDPAYMENT_STATUS";
    public static final String UPGRADE_BILL = "PREF_UPGRADE_BILL";
    public static final String FIRST_PURCHASE = "PREF_FIRST_PURCHASE";
    /**
     * The value's spelling also differs from the field name ("REWEARD"); code comparing keys must
     * use the constant, not a retyped literal.
     */
    public static final String IS_GET_PRE_REGISTER_REWARD = "PREF_IS_GET_PRE_REGISTER_REWEARD";
    public static final String IS_FROM_PRE_REGISTER = "PREF_IS_FROM_PRE_REGISTER";
    /**
     * This is the only value here without the "PREF_" prefix, so code that assumes the prefix on
     * every key would miss it.
     */
    public static final String PRE_STORE_PURCHASE_DATA = "PRE_STORE_PURCHASE_DATA";

    /** language */
    public static final String APP_LOCALE = "PREF_APP_LOCALE";
    /**
     * A separate entry from APP_LOCALE above, so locale and language can be stored and read
     * independently.
     */
    public static final String APP_LANGUAGE = "PREF_APPLANGUAGE";

    public static final String FIRST_LOGON_FLAG = "PREF_FIRST_LOGON_FLAG";

    /** deeplink*/
    public static final String DEEPLINK_FLAG = "PREF_DEEPLINK_FLAG";
    public static final String DEEPLINK_URL = "PREF_DEEPLINK_URL";

    /**
     * The same "THRID" spelling as THIRD_PAYMENT_STATUS; keep it exactly as written.
     */
    public static final String THIRD_PLATFORM = "PREF_THRID_PLATFORM";

    public static final String LOG_STATUS = "PREF_LOG_STATUS";

    public static final String FCM_TOKEN = "PREF_FCM_TOKEN";

    public static final String LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    /**
     * Stored beside LAST_SHOW_PERMISSION_DIALOG_TIME above, so a time and a show count are kept as
     * two separate entries.
     */
    public static final String LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

    public static final String NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";

    public static final String CONDITION_EVENT = "PREF_CONDITION_EVENT";

    public static final String RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    public static final String RESOURCE_LIST = "PREF_RESOURCE_LIST";
    public static final String HTML_LIST = "PREF_HTML_LIST";

    public static final String SCREEN_ORIENTATION = "PREF_SCREEN_ORIENTATION";
    public static final String REVIEW_CONFIG_VERSION = "PREF_REVIEW_CONFIG_VERSION";
    public static final String REVIEW_CONFIG = "PREF_REVIEW_CONFIG";

    public static final String USER_ID = "PREF_USERID";

    /** 上传id */
    public static final String UPLOAD_ID = "PREF_UPLOAD_ID";

    /** 上传token */
    public static final String UPLOAD_TOKEN = "PREF_UPLOAD_TOKEN";

    /** 已上传的分片数 */
    public static final String UPLOAD_FINISHED_PARTS = "PREF_UPLOAD_FINISHED_PARTS";

    /** FireBase Report*/
    public static final String FIREBASE_REPORT_STATUS = "PREF_FIREBASE_REPORT_STATUS";

    /** 公告相关 */
    public static final String LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";//公告弹出时间
    public static final String HIDE_DAYS = "PREF_HIDE_DAYS";//不再显示天数
    public static final String WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";//一天内公告已经显示的次数

    /**
     * A distinct entry from USER_ID, so a first user id can be kept even after USER_ID changes.
     */
    public static final String FIRST_USER_ID = "PREF_FIRST_USERID";

    public static final String FIRST_LOGIN_ACCOUNT = "PREF_FIRST_LOGINACCOUNT";

    public static final String LOGIN_ACCOUNT = "PREF_LOGINACCOUNT";//用户登录账户
    public static final String USER_NAME = "PREF_USERNAME";//用户名
    public static final String PASSWORD = "PREF_PWD";//用户密码

    public static final String IS_BIND = "PREF_ISBIND";//用户是否绑定
    /**
     * A separate key from USER_TYPE below, so a current type and a stored type can hold different
     * values.
     */
    public static final String CUR_USER_TYPE = "PREF_CUR_USERTYPE";
    public static final String USER_TYPE = "PREF_USERTYPE";//用户类型
    public static final String BINDING_USER = "PREF_BINDINGUSER";//绑定账户

    public static final String AUTO_LOGON_FLAG = "PREF_AUTO_LOGON_FLAG";

    public static final String LOGON_STATUS = "PREF_LOGON_STATUS";
    public static final String ACCOUNTS = "PREF_ACCOUNTS";

    public static final String LOGIN_TOKEN = "PREF_LOGIN_TOKEN";//登录token
    public static final String GAME_TOKEN = "PREF_GAME_TOKEN";

    public static final String LOGIN_TIMESTAMP = "PREF_LOGIN_TIMESTAMP";//登录时间戳
    public static final String SERVER_CODE = "PREF_SERVER_CODE";
    public static final String ROLE_ID = "PREF_ROLE_ID";
    public static final String ROLE_NAME = "PREF_ROLE_NAME";
    public static final String ROLE_LEVEL = "PREF_ROLE_LEVEL";//角色等级信息

    public static final String GPID = "PREF_GPID";

    public static final String CUSTOM_USER_ID = "PREF_CUSTOM_USERID";

    public static final String APPS = "PREF_APPS";

    /**支付订单信息*/
    public static final String CP_ORDER_ID = "PREF_CP_ORDERID";
    public static final String PRODUCT_ID = "PREF_PRODUCTID";
    public static final String ORDER_ID = "PREF_ORDERID";
}

/*
 * Login type enum whose constant names round-trip through strings that are saved and handed back.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 用户登录类型。toString() 的值被保存并回传给游戏，toUserType 可将其还原。
 */
public enum UserType {
    NULL_TYPE,
    NORMAL_TYPE,
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    TWITTER_TYPE,
    GOOGLE_TYPE,
    MIGRATE_CODE;

    /** 未知或空字符串返回 NULL_TYPE，从不返回 null */
    public static UserType toUserType(String type) {
        if (type != null) {
            for (UserType userType : values()) {
                // The match is exact and case-sensitive on the name, e.g. "GOOGLE_TYPE" maps back,
                // while "google_type" falls through to NULL_TYPE.
                if (userType.toString().equals(type)) {
                    return userType;
                }
            }
        }
        return NULL_TYPE;
    }
}

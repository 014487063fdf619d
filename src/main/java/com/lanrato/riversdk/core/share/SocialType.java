/*
 * The two social platforms; SocialHandler.getHandler maps each one to its handler class.
 */
package com.lanrato.riversdk.core.share;

/**
 * 分享平台类型
 */
public enum SocialType {
    FACEBOOK_TYPE,
    TWITTER_TYPE
}

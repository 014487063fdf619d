package com.lanrato.riversdk.core.login.manager;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * 用户登录管理类
 */
public class LoginManager {

    /**
     * 判断用户是否已经登录
     * true 已经登录，false 用户还未登录
     **/
    public static boolean hasLogin() {
        // Reads the shared UserInformation flag, which resetUserInformation sets back to false.
        return UserInformation.getInstance().getLoginStatus();
    }

    /**
     * 判断当前登录类型是否为第三方登录
     */
    public static boolean isThirdPlatLogin(UserType userType) {
        // Null counts as not third-party.
        if (userType == null) {
            return false;
        }

        return UserType.FACEBOOK_TYPE == userType || UserType.TWITTER_TYPE == userType
                || UserType.GOOGLE_TYPE == userType;
    }
}

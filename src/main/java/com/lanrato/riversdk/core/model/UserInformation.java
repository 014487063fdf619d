/*
 * Holds the current user's session in one process-wide instance: login type and status, account
 * ids and tokens, email and per-platform binding flags and names, game role details, first-run and
 * deep-link values, and Google pre-registration data. Fields start as "", "0", false, 0 or null
 * and change only through their setters. resetUserInformation returns only the login type and
 * status to their defaults. Other code reaches it through getInstance; for example,
 * LoginManager.hasLogin reads getLoginStatus. Accessors are plain field reads and writes without
 * locking.
 */
package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 用户信息类
 */
public class UserInformation {

    public static final String TAG = "UserInformation";

    /**
     * 单例对象
     */
    private static volatile UserInformation instance;
    /**
     * Empty array used only as the monitor for creating the instance; its length plays no part.
     */
    private static byte[] lock = new byte[0];

    /**
     * 用户登录类型，默认为空
     */
    private UserType userType = UserType.NULL_TYPE;

    /**
     * 用户登录状态，是否成功，默认为false
     */
    private boolean loginStatus = false;

    /**
     * 用户登录唯一ID
     */
    private String userId = "";

    /**
     * 用户邮箱地址
     */
    private String userEmail = "";

    /**
     * 用户game token
     */
    private String gameToken = "";

    /**
     * 登录时候的token
     */
    private String loginToken = "";

    /**
     * 是否绑定用户邮箱 true 绑定，false 没有绑定，默认为false
     */
    private boolean isBind = false;

    /**
     * 登录校验时候的时间戳，或者sign
     */
    private String timeStamp = "";

    /**
     * 登录时候使用的语言版本
     */
    private String appLanguage = "";

    /**
     * 第三方登录平台
     */
    private String thirdPlatform = "";

    /**
     * FB 或者 Twitter 登录方式ID
     */
    private String fbUserId = "";

    /**
     * FB 或者 Twitter 登录方式名称
     */
    private String fbUserName = "";

    /**
     * 绑定用户信息
     */
    private String bindingUser = "";

    /**
     * 用户登录的账号
     */
    private String loginAccount = "";

    /**
     * 用户所在服务器ID
     */
    private String serverId = "";

    /**
     * 用户在游戏中的角色名称
     */
    private String roleName = "";

    /**
     * 用户在游戏中的角色ID
     */
    private String roleId = "";

    /**
     * 用户在游戏中的角色等级
     */
    private String roleLevel = "";

    /**
     * 首次运行标记
     */
    private int firstRunFlag;

    /**
     * 启动 DeepLink 对应的游戏 Action
     */
    private int deeplinkFlag;

    /**
     * 启动 DeepLink 的时候 URL地址
     */
    private String deepLinkURL = "";


    /**
     * 当前登录的GP账号是否已经绑定  1  其他  0
     */
    private String isBindGooglePlay = "0";

    /**
     * 当前登录的FB账号是否已经绑定 1  其他  0
     */
    private String isBindFacebook = "0";

    /**
     * 当前登录的TW账号是否已经绑定 1  其他  0
     */
    private String isBindTwitter = "0";

    /**
     * GP账号昵称
     */
    private String gpName = "";

    /**
     * FB账号昵称
     */
    private String fbName = "";

    /**
     * TW账号昵称
     */
    private String twName = "";

    /**
     * GP账号
     */
    private String gpAccount = "";

    /**
     * FB账号
     */
    private String fbAccount = "";

    /**
     * TW账号
     */
    private String twAccount = "";


    private UserInformation() {
        resetUserInformation();
    }


    /**
     * Double-checked creation on the lock object: the volatile field lets threads that skip the
     * lock see a finished object, and the inner check stops two threads from each building one.
     */
    public static UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }

        return instance;
    }


    /**
     * Logs out in memory only: type becomes NULL_TYPE and status false. Ids, tokens, role data,
     * binding flags and pre-register data keep their values, so getUserId still returns the last
     * user's id after a reset until setUserId replaces it.
     */
    public void resetUserInformation() {
        userType = UserType.NULL_TYPE;
        loginStatus = false;
    }


    public UserType getUserType() {
        return userType;
    }


    /**
     * LoginManager.isThirdPlatLogin counts FACEBOOK_TYPE, TWITTER_TYPE and GOOGLE_TYPE as
     * third-party. If null is stored here, that check returns false instead of throwing.
     */
    public void setUserType(UserType userType) {
        this.userType = userType;
    }


    /**
     * Read by LoginManager.hasLogin; it is false from construction and after every
     * resetUserInformation until setLoginStatus(true) is called.
     */
    public boolean getLoginStatus() {
        return loginStatus;
    }


    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUserId() {
        return this.userId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getUserEmail() {
        return userEmail;
    }


    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Email binding as a boolean, separate from the per-platform binding strings further down.
     */
    public boolean isBind() {
        return isBind;
    }


    public void setBind(boolean bind) {
        isBind = bind;
    }


    public String getTimeStamp() {
        return timeStamp;
    }


    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }


    public String getAppLanguage() {
        return appLanguage;
    }


    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
    }


    public String getThirdPlatform() {
        return thirdPlatform;
    }


    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
    }


    public String getFbUserId() {
        return fbUserId;
    }


    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }


    public String getFbUserName() {
        return fbUserName;
    }


    public void setFbUserName(String fbUserName) {
        this.fbUserName = fbUserName;
    }


    public String getBindingUser() {
        return bindingUser;
    }


    public void setBindingUser(String bindingUser) {
        this.bindingUser = bindingUser;
    }


    public String getLoginAccount() {
        return loginAccount;
    }


    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }


    public String getServerId() {
        return serverId;
    }


    public void setServerId(String serverId) {
        this.serverId = serverId;
    }


    public String getRoleName() {
        return roleName;
    }


    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }


    public String getRoleId() {
        return roleId;
    }


    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }


    public String getRoleLevel() {
        return roleLevel;
    }


    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }


    /**
     * 0 until set; this class gives no meaning to any particular value.
     */
    public int getFirstRunFlag() {
        return firstRunFlag;
    }


    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
    }


    /**
     * 0 until set, like firstRunFlag; the URL is stored separately through setDeepLinkURL.
     */
    public int getDeeplinkFlag() {
        return deeplinkFlag;
    }


    public void setDeeplinkFlag(int deeplinkFlag) {
        this.deeplinkFlag = deeplinkFlag;
    }


    public String getDeepLinkURL() {
        return deepLinkURL;
    }


    public void setDeepLinkURL(String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
    }


    /**
     * Returns the stored string, not a boolean: "1" when bound and "0" by default, so callers must
     * compare it with "1".
     */
    public String isBindGooglePlay() {
        return isBindGooglePlay;
    }


    /**
     * Stores the value as given; nothing here checks that it is "1" or "0". The same holds for the
     * Facebook and Twitter setters.
     */
    public void setBindGooglePlay(String bindGooglePlay) {
        isBindGooglePlay = bindGooglePlay;
    }


    public String isBindFacebook() {
        return isBindFacebook;
    }


    public void setBindFacebook(String bindFacebook) {
        isBindFacebook = bindFacebook;
    }


    public String isBindTwitter() {
        return isBindTwitter;
    }


    public void setBindTwitter(String bindTwitter) {
        isBindTwitter = bindTwitter;
    }


    public String getGpName() {
        return gpName;
    }


    public void setGpName(String gpName) {
        this.gpName = gpName;
    }


    public String getFbName() {
        return fbName;
    }


    public void setFbName(String fbName) {
        this.fbName = fbName;
    }


    public String getTwName() {
        return twName;
    }


    public void setTwName(String twName) {
        this.twName = twName;
    }


    public String getGpAccount() {
        return gpAccount;
    }


    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }


    public String getFbAccount() {
        return fbAccount;
    }


    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }


    public String getTwAccount() {
        return twAccount;
    }


    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }


    public String getGameToken() {
        return gameToken;
    }


    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }


    /**
     * Separate from gameToken; resetUserInformation clears neither token.
     */
    public String getLoginToken() {
        return loginToken;
    }


    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }


    /**
     * 谷歌预注册: 用户是否来自预注册(或预注册分享), 及待领取奖励的购买数据
     */
    private boolean preRegister;

    /**
     * Share variant of the pre-register flag; it is false by default and clearPreRegister sets it
     * back to false.
     */
    private boolean preRegisterShare;

    /**
     * Purchase data for the pre-registration reward. It is null until setPreRegisterData and null
     * again after clearPreRegister, so readers must handle null.
     */
    private StorePurchaseData preRegisterData;

    public boolean isFromPreRegister() {
        return preRegister;
    }

    public void setPreRegister(boolean preRegister) {
        this.preRegister = preRegister;
    }

    public boolean isFromPreRegisterShare() {
        return preRegisterShare;
    }

    public StorePurchaseData getPreRegisterData() {
        return preRegisterData;
    }

    public void setPreRegisterData(StorePurchaseData preRegisterData) {
        this.preRegisterData = preRegisterData;
    }

    /**
     * Resets all three pre-register values together, so later reads find no leftover data;
     * resetUserInformation does not touch them.
     */
    public void clearPreRegister() {
        preRegister = false;
        preRegisterShare = false;
        preRegisterData = null;
    }
}

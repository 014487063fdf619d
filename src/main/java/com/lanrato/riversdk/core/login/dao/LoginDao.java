/*
 * Keeps SDK login state in one SharedPreferences file through ApplicationPrefUtils and mirrors
 * part of it into the UserInformation singleton. A remembered-account list lives under
 * PREF_ACCOUNTS as a single string of escaped "account-password," entries, newest first and at
 * most five long. addAccountInfo, deleteAccountInfo and getAllAccountInfo edit this list by
 * splitting and rejoining it. updateUserProfileInApps copies a server login reply into memory and
 * sets the auto-login and first-login flags. The remaining getters and setters each wrap a single
 * preference key.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 登录数据类
 */

public class LoginDao implements SharePrefUtil {
    public static final String TAG = "LoginDao";
    /**
     * SP文件名称
     */
    protected static String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";
    /**
     * 记录账号个数上限
     */
    public static final int LIMIT_ACCOUNTS = 5;

    /**添加用户名*/
    public void addAccountInfo(Context context, String account, String pwd) {
        String accounts = getString(context, "PREF_ACCOUNTS", "");
        // Escaping leaves exactly one "-" and no "," in an entry, so the splits below can separate
        // entries and fields unambiguously.
        String cur_account_info = escape(account) + "-" + escape(pwd);//当前
        String new_account_info = accounts;
        if(StringUtils.isNotEmpty(accounts)) {
            String[] accountInfoArray = accounts.split(",");
            if(accountInfoArray == null || accountInfoArray.length == 0) {
                new_account_info = cur_account_info + ",";
                return;
            }
            boolean isExist = false;
            for (int i=0; i<accountInfoArray.length; i++) {
                String temp_accountInfo = accountInfoArray[i];
                String[] accountInfos = temp_accountInfo.split("-");
                String temp_account = Uri.decode(accountInfos[0]);
                String temp_pwd = Uri.decode(accountInfos[1]);
                // The decoded stored account is compared with the raw argument, so a match holds
                // even when escaping changed the stored text.
                if(temp_account.equals(account)) {
                    if(!temp_pwd.equals(pwd)) {
                        //账号相同，密码不同
                        accountInfoArray[i] = cur_account_info;
                        new_account_info = TextUtils.join(",", accountInfoArray) + ",";
                    }
                    isExist = true;
                    break;
                }
            }

            //账号不存在
            if(!isExist) {
                int accountSize = accountInfoArray.length;
                // New accounts go first. For example, "a-1,b-2," plus c/3 gives "c-3,a-1,b-2,".
                if(accountSize < LIMIT_ACCOUNTS) {
                    new_account_info = cur_account_info + "," + accounts;
                } else {
                    // With five or more entries, the new one is written followed by only the first
                    // four old ones, so the last stored entries fall off.
                    StringBuffer sb = new StringBuffer();
                    sb.append(cur_account_info).append(",");
                    for(int i=0; i<LIMIT_ACCOUNTS-1; i++) {
                        sb.append(accountInfoArray[i]).append(",");
                    }
                    new_account_info = sb.toString();
                }
            }
        } else {
            new_account_info = cur_account_info + ",";
        }

        // Every stored form ends with a trailing comma, which String.split drops, so no empty
        // entry is read back.
        setString(context, "PREF_ACCOUNTS", new_account_info);
    }
    /**删除用户信息***/
    public void deleteAccountInfo(Context context, String account) {
        String accounts = getString(context, "PREF_ACCOUNTS", "");
        if(StringUtils.isNotEmpty(accounts)) {
            String[] accountInfoArray = accounts.split(",");
            if(accountInfoArray == null || accountInfoArray.length == 0) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            for(int i=0; i<accountInfoArray.length; i++) {
                // Every entry whose decoded account matches is removed, not just the first.
                // Removing the last one stores an empty string.
                if(!Uri.decode(accountInfoArray[i].split("-")[0]).equals(account)) {
                    sb.append(accountInfoArray[i]).append(",");
                }
            }
            setString(context, "PREF_ACCOUNTS", sb.toString());
        }
    }

    /**获取所有登陆信息*/
    public ArrayList<UserInfo> getAllAccountInfo(Context context) {
        String accounts = getString(context, "PREF_ACCOUNTS", "");
        ArrayList<UserInfo> accountList = new ArrayList<UserInfo>();
        if(StringUtils.isNotEmpty(accounts)) {
            String[] accountStrs = accounts.split(",");
            if(accountStrs == null || accountStrs.length == 0) {
                return accountList;
            }
            for(int i = 0 ; i<accountStrs.length ; i++) {
                String[] tempArr = accountStrs[i].split("-");
                // Entries come back in stored order, newest first. Uri.decode undoes escape for
                // both fields.
                accountList.add(new UserInfo(Uri.decode(tempArr[0]), Uri.decode(tempArr[1])));
            }
        }
        return accountList;
    }

    /** Escapes "%", "-" and "," in an account or password; Uri.decode reads it back. */
    private static String escape(String value) {
        // "%" is replaced first so that the percent signs added for "-" and "," are not escaped a
        // second time. For example, account "a-b" and password "x,y" become "a%2Db-x%2Cy".
        return value.replace("%", "%25").replace("-", "%2D").replace(",", "%2C");
    }
    /**游戏角色等信息*/
    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        // Each role value is written both to the singleton and to preferences, so memory and disk
        // stay in step.
        setServerId(context, serverCode);
        UserInformation.getInstance().setServerId(serverCode);

        UserInformation.getInstance().setRoleId(roleId);
        setRoleId(context, roleId);

        UserInformation.getInstance().setRoleName(roleName);
        setRoleName(context, roleName);

        UserInformation.getInstance().setRoleLevel(roleLevel);
        setRoleLevel(context, roleLevel);

    }

    /**
     * 更新用户信息(普通用户)
     */
    public void updateUserProfileInMemory(Context context, String username, String pwd, UserType userType) {
        // Despite the name, this writes the account and password to preferences and to the
        // remembered list. It does so only for NORMAL_TYPE with both values non-empty.
        if(UserType.NORMAL_TYPE == userType) {
            if(StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd)) {
                LoginDao.this.setAccount(context, username);
                LoginDao.this.setPwd(context, pwd);
                addAccountInfo(context, username, pwd);
            }
        }
    }

    /**
     * 更新用户信息
     */
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject dataObject) {
        if (dataObject != null) {
            // All four keys must be present, or nothing is changed and only an error is logged.
            // EMAIL and BINDING_USER are optional and read as "" when absent.
            if (dataObject.has("ID")
                    && dataObject.has("LOGIN_ACCOUNT")
                    && dataObject.has("IS_BINDING")
                    && dataObject.has("TIMESTAMP")) {

                LogHelper.i(TAG, "updateUserProfile dataObject:" + dataObject);
                //补充内存对用户数据的支持
                UserInformation.getInstance().setUserId(dataObject.optString("ID"));
                UserInformation.getInstance().setUserEmail(dataObject.optString("EMAIL"));
                UserInformation.getInstance().setTimeStamp(dataObject.optString("TIMESTAMP"));
                UserInformation.getInstance().setBindingUser(dataObject.optString("BINDING_USER"));
                UserInformation.getInstance().setLoginAccount(dataObject.optString("LOGIN_ACCOUNT"));
                UserInformation.getInstance().setLoginStatus(true);

                if (userType != null) {
                    UserInformation.getInstance().setUserType(userType);
                }

                // 设置基本的登录需要的信息
                this.setUserType(context, userType);
                this.setAutoLoginFlag(context, true);//设置为自动登录
                this.setFirstLoginFlag(context, 0);//表示是自动登录，不是第一次登录
               
                UserInformation.getInstance().setDeeplinkFlag(0); //重置deeplink的状态
                // 暂时用是否绑定字段来设置绑定标示
                if (dataObject.optInt("IS_BINDING") == 1) {
                    UserInformation.getInstance().setBind(true);
                    UserInformation.getInstance().setLoginAccount(UserInformation.getInstance().getBindingUser());
                } else if (dataObject.optInt("USER_TYPE") == 0) {
                    UserInformation.getInstance().setBind(true);
                } else {
                    UserInformation.getInstance().setBind(false);
                }
            } else {
                LogHelper.e(TAG, "updateUserProfile:important params is null");
            }
        }
    }

    /**账号-方法*/
    public void setAccount(Context context, String account) {
        setString(context, "PREF_USERNAME", account);
    }
    public String getAccount(Context context) {
        return getString(context, "PREF_USERNAME", "");
    }

    /**
     * 密码-方法
     */
    public void setPwd(final Context context, String pwd) {
        setString(context, "PREF_PWD", pwd);
    }
    /**
     * 用户类型-方法
     */
    public String getUserType(final Context context) {
        return getString(context, "PREF_USERTYPE", "");
    }

    /** A null type keeps the saved one, as it keeps the type in memory. */
    public void setUserType(final Context context, UserType userType) {
        if (userType != null) {
            setString(context, "PREF_USERTYPE", userType.toString());
        }
    }

    public String getPwd(final Context context) {
        return getString(context, "PREF_PWD", "");
    }

    /**自动登录Flag-方法*/
    public void setAutoLoginFlag(final Context context, boolean auto) {
        setBool(context, "PREF_AUTO_LOGON_FLAG", auto);
    }
    /**首次登录Flag-方法*/
    public int getFirstLoginFlag(final Context context) {
        return getInt(context, "PREF_FIRST_LOGON_FLAG", 0);
    }

    public void setFirstLoginFlag(final Context context, int firstlogin) {
        setInt(context, "PREF_FIRST_LOGON_FLAG", firstlogin);
    }

    public boolean getAutoLoginFlag(final Context context) {
        return getBool(context, "PREF_AUTO_LOGON_FLAG", false);
    }

    /**
     * Defaults to true, so recording is on until setIsRecord(false) is stored.
     */
    public boolean isRecord(Context context) {
        return getBool(context, "RECORD_RECORD_USER_INFO", true);
    }

    public void setIsRecord(Context context, boolean record) {
        setBool(context, "RECORD_RECORD_USER_INFO", record);
    }

    /**
     * 用于记录用户的登陆状态
     */
    public boolean getLoginStatus(final Context context) {
        return getBool(context, "PREF_LOGON_STATUS", false);
    }

    /**登录状态-方法*/
    public void setLoginStatus(final Context context, boolean status) {
        setBool(context, "PREF_LOGON_STATUS", status);
    }

    public void setServerId(final Context context, String serverId) {
        setString(context, "PREF_SERVER_CODE", serverId);
    }

    public String getServerId(final Context context) {
        return getString(context, "PREF_SERVER_CODE", "");

    }

    /**
     * @param roleLevel 角色等级
     */
    public void setRoleLevel(final Context context, String roleLevel) {
        setString(context, "PREF_ROLE_LEVEL", roleLevel);
    }

    public String getRoleLevel(final Context context) {
        return getString(context, "PREF_ROLE_LEVEL", "");
    }

    public void setRoleId(final Context context, String roleId) {
        setString(context, "PREF_ROLE_ID", roleId);
    }

    public String getRoleId(final Context context) {
        return getString(context, "PREF_ROLE_ID", "");
    }

    public void setRoleName(final Context context, String roleName) {
        setString(context, "PREF_ROLE_NAME", roleName);
    }

    public String getRoleName(final Context context) {
        return getString(context, "PREF_ROLE_NAME", "");
    }

    /**谷歌id-方法*/
    public void setGPId(final Context context, String GPId) {
        setString(context, "PREF_GPID", GPId);
    }
    public String getGPId(final Context context) {
        return getString(context, "PREF_GPID", "");
    }

    /**
     * Uses the same PREF_GPID key as setGPId and getGPId, so either setter overwrites the value
     * the other reads.
     */
    public void setLoginId(final Context context, String loginId) {
        setString(context, "PREF_GPID", loginId);
    }
    public String getLoginId(final Context context) {
        return getString(context, "PREF_GPID", "");
    }

    /**
     * These overrides of SharePrefUtil send every typed read and write to the
     * RIVERSDK_LOGIN_SP_STORAGE file.
     */
    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, key, defValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, key, "");
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, key, defValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
    }
}

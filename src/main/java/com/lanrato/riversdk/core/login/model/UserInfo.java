/*
 * Holds an account name and a password, both set only through the constructor.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * 保存在本地的账号信息（账号、密码）
 */
public class UserInfo {

    private String account;

    private String pwd;

    public UserInfo(String account, String pwd) {
        this.account = account;
        this.pwd = pwd;
    }
}

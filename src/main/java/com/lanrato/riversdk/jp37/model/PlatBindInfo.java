package com.lanrato.riversdk.jp37.model;

/**
 * One platform's bind: type ("gp", "fb", "tw", "gc"), bound name and account.
 */
public class PlatBindInfo {
    private String type;
    private String name;
    private String account;

    public PlatBindInfo(String type, String name, String account) {
        this.type = type;
        this.name = name;
        this.account = account;
    }
}

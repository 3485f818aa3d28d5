/*
 * Names the persisted entries the app reads and writes: the privacy-first flag, cached phone and
 * account, law office binding status, branch office flag, user token, user profile and push
 * registration id. `getKey` gives the exact storage key string, and `getInfo` gives a readable
 * description.
 */
package com.renrerex.lawyerestation.enums;

/**
 * 存储key的enum
 */
public enum StorageKey {


    //首次打开隐私政策
    SP_FIRSTPRIVACY("shareprefrence_first_privacy4", "首次打开隐私政策"),
    //缓存手机号
    SP_TMPPHONE("shareprefrence_tmpphone", "缓存手机号"),
    //缓存账号
    SP_TMPACCOUNT("shareprefrence_tmpaccount", "缓存账号"),

    SP_LAWOFFICESTATUS("shareprefrence_law_office_status", "绑定律所状态"),

    SP_ISBRANCHOFFICE("shareprefrence_is_branch_office","是否是分所"),
    //存储token
    SP_USERTOKEN("shareprefrence_usertoken", "用户token"),
    //存储用户信息
    SP_USERPROFILE("shareprefrence_userprofile", "用户信息"),

    //推送注册设备号
    SP_PUSHTOKEN("shareprefrence_pushtoken", "推送注册设备号"),
    ;

    /**
     * The key string is the lookup handle for stored data. Changing it leaves any value saved
     * under the old string unreadable through this constant.
     */
    private String key;
    private String info;

    /**
     * 构造方法
     */
    StorageKey(String key, String info) {
        this.key = key;
        this.info = info;
    }

    /**
     * 类型描述
     */
    public String getInfo() {
        return info;
    }

    /**
     * 类型值
     */
    public String getKey() {
        return key;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Replaces the key on a shared constant. Every later read or write through that constant then
     * uses the new key.
     */
    public void setKey(String key) {
        this.key = key;
    }
}

/*
 * Enum of verification code purposes, each carrying the int type value sent with the code request,
 * numbered one to four.
 */
package com.renrerex.lawyerestation.enums;

/**
 * 短信验证码的用途，作为 type 发给服务器（userauth/sendverifycode）。
 */
public enum VerifyCodeType {

    //注册（也用于老系统账号绑定手机号）
    REGIST(1),
    //找回密码
    CHANGEPASSWORD(2),
    //验证码登录
    LOGIN(3),
    //微信登录后绑定手机号
    BindWechat(4),
    ;

    private final int type;

    VerifyCodeType(int type) {
        this.type = type;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }
}

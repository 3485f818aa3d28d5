/*
 * Both hooks are empty, so an outcome nobody overrides is silently ignored.
 */
package com.renrerex.lawyerestation.main.auth;

/**
 * 登录子对话框的结果回调，按需覆写
 */
public class LoginCallback {

    public void onLoginSuccess() {
    }

    public void onLoginFailed() {
    }
}

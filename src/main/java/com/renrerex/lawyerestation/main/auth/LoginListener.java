/*
 * Carries no result, so hosts cannot tell success from giving up.
 */
package com.renrerex.lawyerestation.main.auth;

/**
 * AuthDialog 完成（登录成功或用户放弃）时通知宿主
 */
public interface LoginListener {
    void onComplete();
}

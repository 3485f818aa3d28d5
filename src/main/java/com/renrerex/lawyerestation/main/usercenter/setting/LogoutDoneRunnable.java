/*
 * Runs on the UI thread after the delay set by LogoutClickListener. It closes the HUD that
 * listener opened and, through the listener's activity, shows a toast with a fixed
 * request-submitted message.
 */
package com.renrerex.lawyerestation.main.usercenter.setting;

import com.renrerex.lawyerestation.util.ToastUtils;
import com.renrerex.lawyerestation.widget.LXProgressHUD;

class LogoutDoneRunnable implements Runnable {

    final LogoutClickListener listener;

    LogoutDoneRunnable(LogoutClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        LXProgressHUD.dismiss();
        ToastUtils.showToast(listener.activity, "您的申请已提交，我们将在三个工作日内处理");
    }
}

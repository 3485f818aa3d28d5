/*
 * Handles the positive button of the account-deletion dialog by showing the progress HUD and
 * scheduling LogoutDoneRunnable.
 */
package com.renrerex.lawyerestation.main.usercenter.setting;

import android.os.Handler;

import com.renrerex.lawyerestation.widget.LXProgressHUD;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class LogoutClickListener implements MaterialDialog.SingleButtonCallback {

    final UserSettingActivity activity;

    LogoutClickListener(UserSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {

        LXProgressHUD.show(activity.getSupportFragmentManager());
        // A no-argument Handler uses the clicking thread's looper, so the runnable runs on the UI
        // thread 2000 ms later.
        new Handler().postDelayed(new LogoutDoneRunnable(this), 2000);
    }
}

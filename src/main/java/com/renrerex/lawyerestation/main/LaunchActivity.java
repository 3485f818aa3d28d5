/*
 * Shows a splash screen, waits on a one-shot timer, then opens either a privacy-policy page or the
 * main screen and finishes itself. The choice rests on a stored first-privacy flag. When that flag
 * is unset, the application-wide pending flag is raised so that MainActivity.onCreate can record
 * agreement later. Key-up events are swallowed while the splash is shown.
 */
package com.renrerex.lawyerestation.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.DebugUtils;
import com.renrerex.lawyerestation.util.PreferencesHelper;

/**
 * 启动引导页
 */
public class LaunchActivity extends FragmentActivity {

    private CountDownTimer countDownTimer;
    private boolean isNavigating = false;
    private boolean isCountdownDone = false;
    private int countdownSeconds = 3;

    private void startCountdown() {
        if (DebugUtils.isDebug()) {
            countdownSeconds = 0;
        }
        // Total time is countdownSeconds * 1000 + 500 ms: 3500 ms normally and 500 ms in debug
        // builds, where the count is zeroed. onTick is empty, so only onFinish matters.
        countDownTimer = new CountDownTimer(countdownSeconds * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                LaunchActivity.this.navigateToNextScreen();
                LaunchActivity.this.countDownTimer = null;
            }
        }.start();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置状态栏颜色
        Window window = this.getWindow();
        // Clearing translucency and enabling system-bar background drawing is what lets
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.page_background));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);



        AppConfig.init(this);
        startCountdown();

    }

    /**
     * 跳转到下一个页面
     */

    public void navigateToNextScreen() {
        // An unset flag means the privacy policy has not been accepted yet. The launching intent's
        // extras are copied onto the policy page so that extras such as a scheme travel with it.
        if (!PreferencesHelper.instance(this).getBoolean(StorageKey.SP_FIRSTPRIVACY.getKey())) {
            LawyerStationApplication.privacyAgreementPending = true;
            Intent intent = new Intent(LaunchActivity.this, WebAndroidActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://static.example/resource/yszc.html");
            intent.putExtra("showBackButton", false);
            intent.putExtra("funcButtonTo", MainActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            LaunchActivity.this.finish();
        } else {
            //正式跳转
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);

            //清空其他Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Only the scheme extra is forwarded, and the clear-task flags remove this splash from
            // the back stack.
            if (getIntent().getStringExtra("scheme") != null) {
                intent.putExtra("scheme", getIntent().getStringExtra("scheme"));
            }

            startActivity(intent);
            LaunchActivity.this.finish();
        }
    }

    /**
     * Returns true for every key without calling super, so the base key-up handling never runs
     * here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 屏蔽按键，不让用户进行其他操作
        return true;
    }
}

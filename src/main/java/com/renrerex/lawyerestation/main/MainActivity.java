/*
 * Hosts the four-tab home screen and gates it on login: on each resume it shows an auth dialog
 * when no user session exists, and it closes the activity if the dialog completes without a login.
 * After login it refreshes the workstation tab and routes any deep-link scheme carried in the
 * launch intent. When AppConfig allows, it also asks for missing runtime permissions and suggests
 * enabling push notifications. onCreate completes the privacy-agreement hand-off started by
 * LaunchActivity. Back is handled as a double press within 2.2 seconds to exit.
 */
package com.renrerex.lawyerestation.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.R;
import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.main.auth.AuthDialog;
import com.renrerex.lawyerestation.main.customer.CustomerFragment;
import com.renrerex.lawyerestation.main.document.DocumentFragment;
import com.renrerex.lawyerestation.main.usercenter.UserCenterFragment;
import com.renrerex.lawyerestation.main.workstation.WorkStationFragment;
import com.renrerex.lawyerestation.util.AppConfig;
import com.renrerex.lawyerestation.util.PreferencesHelper;

import app.shared.DeepLinkRouter;
import app.shared.UserSession;

import com.renrerex.lawyerestation.main.auth.LoginListener;

import com.renrerex.lawyerestation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页展示入口
 */

public class MainActivity extends FragmentActivity {

    /**
     * Stops onResume from stacking a second auth dialog while one is still open; it is reset in
     * the dialog's completion callback.
     */
    private boolean isAuthDialogShown = false;
    private static FragmentTabHost tabHost;
    /**
     * Static, so the pending-exit window is shared by every instance until the timer clears it.
     */
    private static boolean isExitPending = false;
    /**
     * Starts empty, so requestPermissions finds nothing to ask for unless this array is filled.
     */
    protected String[] pendingPermissions = new String[0];
    /**
     * Set in onCreate; showNotificationPrompt uses it as the context for the push checks.
     */
    public static MainActivity activeInstance;


    private void showNotificationPrompt() {
        // The prompt appears only when the notification check returns 0, and the negative callback
        // does nothing beyond the dialog's own closing.
        if (JPushInterface.isNotificationEnabled(activeInstance) == 0) {
            new MaterialDialog.Builder(this).title("推送通知")
                    .content("您还未开通推送通知权限，是否开通").positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            JPushInterface.goToAppNotificationSettings(activeInstance);
                            materialDialog.dismiss();
                        }
                    }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                        }
                    }).show();
        }
    }


    private List getUngrantedPermissions(String[] permissions) {
        List permissionsToRequest = new ArrayList();
        for (String permission : permissions) {
            // A permission is listed when it is not granted or when the system says a rationale
            // should be shown. The returned list is empty, never null, when nothing qualifies.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                permissionsToRequest.add(permission);
            }
        }

        return permissionsToRequest;
    }



    private void setupTabs() {
        // 初始化各个tab
        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup must run before any addTab. Each tab's tag string doubles as its fragment tag,
        // which onResume relies on to find the "workstation" fragment.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        View workstationView = View.inflate(this, R.layout.item_main_tab, null);
        ((ImageView)workstationView.findViewById(R.id.tabIconImage)).setImageResource(R.drawable.selector_tabbar_workstation);
        ((TextView)workstationView.findViewById(R.id.tabTitleText)).setText(R.string.tab_workstation);
        TabHost.TabSpec workstationTb = tabHost.newTabSpec("workstation").setIndicator(workstationView);
        tabHost.addTab(workstationTb, WorkStationFragment.class, null);

        View customerView = View.inflate(this, R.layout.item_main_tab, null);
        ((ImageView)customerView.findViewById(R.id.tabIconImage)).setImageResource(R.drawable.selector_tabbar_customer);
        ((TextView)customerView.findViewById(R.id.tabTitleText)).setText(R.string.tab_customer);
        TabHost.TabSpec customerTb = tabHost.newTabSpec("customer").setIndicator(customerView);
        tabHost.addTab(customerTb, CustomerFragment.class, null);

        View templateView = View.inflate(this, R.layout.item_main_tab, null);
        ((ImageView)templateView.findViewById(R.id.tabIconImage)).setImageResource(R.drawable.selector_tabbar_document);
        ((TextView)templateView.findViewById(R.id.tabTitleText)).setText(R.string.tab_document);
        TabHost.TabSpec templateTb = tabHost.newTabSpec("document").setIndicator(templateView);
        tabHost.addTab(templateTb, DocumentFragment.class, null);

        View userCenterView = View.inflate(this, R.layout.item_main_tab, null);
        ((ImageView)userCenterView.findViewById(R.id.tabIconImage)).setImageResource(R.drawable.selector_tabbar_usercenter);
        ((TextView)userCenterView.findViewById(R.id.tabTitleText)).setText(R.string.tab_usercenter);
        TabHost.TabSpec userCenterTb = tabHost.newTabSpec("usercenter").setIndicator(userCenterView);
        tabHost.addTab(userCenterTb, UserCenterFragment.class, null);
    }


    private void showPermissionDeniedDialog() {
        // Not cancelable, so the user must pick one of the two buttons, and the positive one opens
        // this app's system settings page.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("当前应用缺少必要权限。\\n\\n请点击\\\"设置\\\"-\\\"权限\\\"-打开所需权限")
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                    }
                })
                .positiveText("设置")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        openAppSettings();
                    }
                })
                .cancelable(false)
                .show();
    }

    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The "package:" URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * An empty results array counts as all granted, so an interrupted request shows no dialog.
     */
    private boolean allPermissionsGranted(int[] permissionResults) {
        for (int permission : permissionResults) {
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    private void requestPermissions(String... residues) {
        List ungrantedPermissions = getUngrantedPermissions(residues);
        if (ungrantedPermissions != null && ungrantedPermissions.size() > 0) {
            // Request code 0 is the one onRequestPermissionsResult checks.
            ActivityCompat.requestPermissions(this, (String[]) ungrantedPermissions.toArray(new String[ungrantedPermissions.size()]), 0);
        }
    }

    //## 生命周期 ############################################################################################################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置状态栏颜色
        Window window = this.getWindow();
        // Uses the same status-bar setup as the splash, but with the theme color, and it runs
        // before super.onCreate.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.theme_primary));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // LaunchActivity sets this flag when the policy page was shown, and reaching this screen
        // counts as acceptance. The agreement is stored for later launches, the application hook
        // runs, and the flag is cleared so the block stays idle until LaunchActivity raises it
        // again.
        if (LawyerStationApplication.privacyAgreementPending) {
            PreferencesHelper.instance(MainActivity.this).putBoolean(StorageKey.SP_FIRSTPRIVACY.getKey(), true);

            LawyerStationApplication.getInstance().onPrivacyAgreed();
            LawyerStationApplication.privacyAgreementPending = false;
        }
        MainActivity.activeInstance = this;
        getApplication();

        // Needs the layout set above, because the tab host is looked up in it.
        setupTabs();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExitPending) {
                isExitPending = true;
                // Duration 0 equals Toast.LENGTH_SHORT. The timer clears the flag after 2200 ms,
                // so a second back press must come within that window to finish the activity.
                Toast.makeText(this, "再按一次后退键退出程序", 0).show();
                new CountDownTimer(2200, 2200) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        isExitPending = false;
                    }
                }.start();
            } else {
                this.finish();
            }
            // Back is reported as unhandled after either branch, while other keys go to the base
            // class.
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Any denied result in request 0 shows the settings dialog; other request codes
                // are ignored.
                if (!allPermissionsGranted(grantResults)) {
                    showPermissionDeniedDialog();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("MainActivity onresume");
        UserSession session = UserSession.instance(MainActivity.this);
        // A new dialog opens only when the user is logged out and no dialog is already open.
        if (!session.isLoggedIn() && !isAuthDialogShown) {
            isAuthDialogShown = true;
            AuthDialog d = new AuthDialog();
            d.setListener(new LoginListener() {
                @Override
                public void onComplete() {
                    isAuthDialogShown = false;
                    // Closing the dialog without logging in ends the activity.
                    if (!UserSession.instance(MainActivity.this).isLoggedIn()) {
                        MainActivity.this.finish();
                    } else {
                        // 登录成功后立即刷新工作台
                        Fragment workStationFragment = getSupportFragmentManager().findFragmentByTag("workstation");
                        if (workStationFragment != null) {
                            // Calls the fragment's onResume directly so its content reloads with
                            // the new session; the tag comes from setupTabs.
                            workStationFragment.onResume();
                        }
                        routePendingScheme();

                        if (AppConfig.isPermissionRequestAllowed(MainActivity.this)) {
                            // Permissions are asked here because onStart skipped them while the
                            // user was logged out.
                            requestPermissions(pendingPermissions);
                            showNotificationPrompt();
                        }
                    }
                }
            });

            d.show(getSupportFragmentManager(), "");
        }


        tabHost.getTabWidget().setEnabled(true);

        // Runs on every resume, but does nothing while the user is logged out, so a pending scheme
        // waits for the login callback.
        routePendingScheme();

    }

    /** 推送带来的链接（extra scheme），登录后交给路由 */
    private void routePendingScheme() {
        String scheme = getIntent().getStringExtra("scheme");
        // The extra is removed only after a successful route, so later resumes do not open it
        // again. If routing throws, the extra stays and is tried again on the next resume.
        if (scheme != null && UserSession.instance(MainActivity.this).isLoggedIn()) {
            try {
                new DeepLinkRouter(MainActivity.this).route(scheme);
                getIntent().removeExtra("scheme");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        UserSession session = UserSession.instance(MainActivity.this);
        // Runs before onResume on each start. Only logged-in users are asked here; the login
        // callback covers the rest.
        if (session.isLoggedIn()) {
            if (AppConfig.isPermissionRequestAllowed(MainActivity.this)) {
                requestPermissions(pendingPermissions);
                showNotificationPrompt();
            }
        }
    }

}

package com.renrerex.lawyerestation.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.renrerex.lawyerestation.LawyerStationApplication;
import com.renrerex.lawyerestation.enums.StorageKey;

import java.util.UUID;

/**
 * 应用级信息（代码包名、设备号、版本）与拨号、短信入口。
 */
public class AppConfig {

    /** 代码的根包名，页面类按它反射加载（与 applicationId 无关） */
    private static final String BASE_PACKAGE = "com.renrerex.lawyerestation";

    /** 生成的设备号在 PreferencesHelper 中的键 */
    private static final String KEY_DEVICE_ID = "app_device_id";

    /** 部分设备上所有机器相同的 ANDROID_ID */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static Context appContext;

    private AppConfig() {
    }

    /**
     * 启动时记下应用上下文，供没有 Context 参数的工具方法使用。
     */
    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * 当前应用上下文：优先取正在运行的 Application，其次 init 时记下的；都没有时为 null。
     */
    static Context appContext() {
        Context app = LawyerStationApplication.getInstance();
        return app != null ? app : appContext;
    }

    /**
     * 代码根包名 "com.renrerex.lawyerestation"（用于 Class.forName 拼类名）。
     */
    public static String getPackageName(Context context) {
        return BASE_PACKAGE;
    }

    /**
     * 设备号：ANDROID_ID；取不到或无效时生成一个 UUID 并保存，之后一直使用它。
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isNotBlank(id) && !BROKEN_ANDROID_ID.equals(id)) {
            return id;
        }
        PreferencesHelper prefs = PreferencesHelper.instance(context);
        String saved = prefs.getString(KEY_DEVICE_ID);
        if (StringUtils.isBlank(saved)) {
            saved = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(KEY_DEVICE_ID, saved);
        }
        return saved;
    }

    /** 版本名（清单 versionName），取不到时为空串 */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 版本号（清单 versionCode），取不到时为 0 */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        if (info == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return (int) info.getLongVersionCode();
        }
        return info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是否可以申请运行时权限：页面仍在、系统需要运行时权限、用户已同意隐私政策。
     */
    public static boolean isPermissionRequestAllowed(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return PreferencesHelper.instance(activity).getBoolean(StorageKey.SP_FIRSTPRIVACY.getKey());
    }

    /**
     * 打开拨号盘并填好号码（不直接拨出）。
     */
    public static void callPhone(Activity activity, String phone) {
        if (activity == null) {
            return;
        }
        if (StringUtils.isBlank(phone)) {
            ToastUtils.showToast(activity, "没有可拨打的电话号码");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.trim()));
        start(activity, intent, "无法打开拨号");
    }

    /**
     * 打开短信编辑界面，收件人为给定号码。
     */
    public static void sendSms(Activity activity, String phone) {
        if (activity == null) {
            return;
        }
        if (StringUtils.isBlank(phone)) {
            ToastUtils.showToast(activity, "没有可发送短信的号码");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone.trim()));
        start(activity, intent, "无法打开短信");
    }

    private static void start(Activity activity, Intent intent, String failMessage) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, failMessage);
        }
    }
}

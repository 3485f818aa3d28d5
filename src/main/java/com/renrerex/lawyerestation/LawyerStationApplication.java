package com.renrerex.lawyerestation;

import android.app.Application;

/**
 * 应用类（清单中的 android:name）。
 */
public class LawyerStationApplication extends Application {

    private static LawyerStationApplication instance;

    /**
     * 首次启动、用户尚未同意隐私政策时由启动页置为 true；MainActivity 看到它后记下已同意、
     * 调用 onPrivacyAgreed() 并清除它。
     */
    public static boolean privacyAgreementPending;

    /**
     * 村居签到的定位方式：1 使用高德地图（地图、定位与逆地理编码）；其他值不显示地图，无法取得位置，签到被拒绝。
     */
    public static int mapType;

    public static LawyerStationApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * 用户同意隐私政策后由 MainActivity 调用一次。
     */
    public void onPrivacyAgreed() {
    }
}

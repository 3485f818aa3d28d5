/*
 * Starts push registration and the map-setting request only after the privacy policy has been
 * agreed to, and keeps the map type the server returns in a static field.
 */
package com.renrerex.lawyerestation;

import android.app.Application;

import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.util.PreferencesHelper;

import org.json.JSONObject;

import app.lawyer.api.BaseRequest;
import app.lawyer.api.LawyerApi;
import app.lawyer.api.ResponseListener;
import cn.jpush.android.api.JPushInterface;

/**
 * 应用类（清单中的 android:name）。
 */
public class LawyerStationApplication extends Application implements ResponseListener {

    private static LawyerStationApplication instance;

    /**
     * 首次启动、用户尚未同意隐私政策时由启动页置为 true；MainActivity 看到它后记下已同意、
     * 调用 onPrivacyAgreed() 并清除它。
     */
    public static boolean privacyAgreementPending;

    /**
     * 村居签到的定位方式：1 使用高德地图（地图、定位与逆地理编码）；其他值不显示地图，无法取得位置，签到被拒绝。
     * 由服务器的地图设置（map/getKeyWithType 的 type）给出。
     */
    public static int mapType;

    public static LawyerStationApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before onPrivacyAgreed so that code reached from it can already use getInstance.
        instance = this;
        // 已同意过隐私政策：启动时即开始；首次启动则等用户同意后由 MainActivity 调用
        if (PreferencesHelper.instance(this).getBoolean(StorageKey.SP_FIRSTPRIVACY.getKey())) {
            onPrivacyAgreed();
        }
    }

    /**
     * 同意隐私政策后才开始的工作：推送注册（注册号经 PushMessageReceiver2 存入会话并绑定），
     * 以及向服务器取地图设置。
     */
    public void onPrivacyAgreed() {
        JPushInterface.init(this);
        LawyerApi api = new LawyerApi(this);
        api.setListener(this);
        api.loadAmapKey();
    }

    @Override
    public void requestSuccess(BaseRequest request, String response) {
        try {
            // optInt gives 0 when type is absent or not a number, which counts as no map. A reply
            // that is not JSON leaves mapType at its previous value.
            mapType = new JSONObject(response).optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request leaves mapType unchanged, which is 0 until a reply sets it.
     */
    @Override
    public void requestFail(BaseRequest request, String message, int code) {
    }
}

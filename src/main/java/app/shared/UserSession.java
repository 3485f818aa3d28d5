/*
 * Keeps the current user's login state in PreferencesHelper under StorageKey keys and reads it
 * back on every getter call, so nothing is cached in memory. String getters turn a missing value
 * into an empty string, and a non-empty token is what counts as logged in. Logout first sends the
 * push unbind with the caller's context while the token is still stored, then removes the login
 * keys, then runs the callback on the main thread.
 */
package app.shared;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.renrerex.lawyerestation.dto.TenantAccountVo;
import com.renrerex.lawyerestation.enums.StorageKey;
import com.renrerex.lawyerestation.util.LogUtil;
import com.renrerex.lawyerestation.util.PreferencesHelper;

import java.lang.ref.WeakReference;

import app.lawyer.api.LawyerApi;

/**
 * 当前用户的登录状态：token、用户信息、推送注册号、律所状态、是否在分所，以及登录框预填的手机号/账号。
 * 都保存在 PreferencesHelper 里（键为 StorageKey），进程内只有一个实例。
 */
public class UserSession {

    private static UserSession sInstance;

    private final PreferencesHelper prefs;
    private final Context appContext;
    /**
     * 最近一次取实例时调用方的上下文，只用来发退出时的解绑请求（见 logout）
     */
    private WeakReference<Context> callerContext;

    private UserSession(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = PreferencesHelper.instance(appContext);
    }

    /**
     * 进程内单例；应用上下文变化（如测试中重建 Application）时随存储一起重新绑定。
     */
    public static synchronized UserSession instance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A new instance is made when the application context differs from the one the current
        // instance was built with; otherwise the existing instance is reused.
        if (sInstance == null || sInstance.appContext != app) {
            sInstance = new UserSession(context);
        }
        // Updated on every call, so logout uses whichever caller fetched the instance last. The
        // weak reference lets that caller be collected.
        sInstance.callerContext = new WeakReference<>(context);
        return sInstance;
    }

    public String getUserToken() {
        return getString(StorageKey.SP_USERTOKEN);
    }

    public void setUserToken(String token) {
        putString(StorageKey.SP_USERTOKEN, token);
    }

    public boolean isLoggedIn() {
        // Relies on getString mapping a missing token to an empty string, so a token that was
        // never set reads as logged out.
        return !getUserToken().isEmpty();
    }

    /**
     * 保存登录返回的 userInfo（JSON 文本）
     */
    public void setUserProfile(String json) {
        putString(StorageKey.SP_USERPROFILE, json);
    }

    /**
     * 当前用户信息；没有保存或内容无法解析时为 null
     */
    public TenantAccountVo getUserProfile() {
        String json = getString(StorageKey.SP_USERPROFILE);
        // An absent profile reads as empty through getString, so this returns null without calling
        // Gson.
        if (json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, TenantAccountVo.class);
        } catch (JsonParseException e) {
            LogUtil.logError("用户信息无法解析: " + e.getMessage());
            return null;
        }
    }

    public String getPushToken() {
        return getString(StorageKey.SP_PUSHTOKEN);
    }

    public void setPushToken(String pushToken) {
        putString(StorageKey.SP_PUSHTOKEN, pushToken);
    }

    /**
     * 律所加入状态，取值见 LawOfficeType（<= 0 为未加入）
     */
    public int getOfficeStatus() {
        return prefs.getInt(StorageKey.SP_LAWOFFICESTATUS.getKey());
    }

    public void setOfficeStatus(int status) {
        prefs.putInt(StorageKey.SP_LAWOFFICESTATUS.getKey(), status);
    }

    /**
     * 1 表示当前登录在分所
     */
    public int getBranchOffice() {
        return prefs.getInt(StorageKey.SP_ISBRANCHOFFICE.getKey());
    }

    public void setBranchOffice(int branchOffice) {
        prefs.putInt(StorageKey.SP_ISBRANCHOFFICE.getKey(), branchOffice);
    }

    public String getTmpPhone() {
        return getString(StorageKey.SP_TMPPHONE);
    }

    public void setTmpPhone(String phone) {
        putString(StorageKey.SP_TMPPHONE, phone);
    }

    public String getTmpAccount() {
        return getString(StorageKey.SP_TMPACCOUNT);
    }

    public void setTmpAccount(String account) {
        putString(StorageKey.SP_TMPACCOUNT, account);
    }

    public void logout(Runnable onDone) {
        logoutOptionallyConfirm(onDone, false);
    }

    /**
     * 退出登录：向服务器解绑推送注册号（不等结果），清除 token、用户信息和律所状态，然后在主线程执行 onDone。
     * 推送注册号属于设备，保留；预填的手机号/账号也保留。
     *
     * @param askFirst 先让用户确认；唯一的调用方（登录失效）传 false，不弹确认。
     */
    public void logoutOptionallyConfirm(Runnable onDone, boolean askFirst) {
        // 解绑请求在清除 token 之前发出：请求发出时就带上了当前 token。
        // 用调用方的上下文发请求：LawyerApi 把上下文存进所有请求共用的字段，BaseRequest 在登录失效后
        // 还要用它打开 MainActivity，不能被换成应用上下文。
        String pushToken = getPushToken();
        if (isLoggedIn() && !pushToken.isEmpty()) {
            // Falls back to the application context once the last caller has been collected.
            Context caller = callerContext != null ? callerContext.get() : null;
            new LawyerApi(caller != null ? caller : appContext).unbindPushToken(pushToken);
        }

        // Only these four keys are removed; the push token and the pre-filled phone and account
        // keys stay in place.
        prefs.remove(StorageKey.SP_USERTOKEN.getKey());
        prefs.remove(StorageKey.SP_USERPROFILE.getKey());
        prefs.remove(StorageKey.SP_LAWOFFICESTATUS.getKey());
        prefs.remove(StorageKey.SP_ISBRANCHOFFICE.getKey());

        if (onDone != null) {
            // On the main thread, onDone runs before logout returns; from any other thread it is
            // posted and runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onDone.run();
            } else {
                new Handler(Looper.getMainLooper()).post(onDone);
            }
        }
    }

    private String getString(StorageKey key) {
        String value = prefs.getString(key.getKey());
        // Every string getter and isLoggedIn go through here, so callers never see null.
        return value == null ? "" : value;
    }

    private void putString(StorageKey key, String value) {
        prefs.putString(key.getKey(), value);
    }
}

/*
 * Wraps one private SharedPreferences file as a process-wide instance. The getters return fixed
 * defaults for missing keys, and the setters save with apply. The instance is created on first use
 * and replaced whenever a different application context arrives.
 */
package com.renrerex.lawyerestation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的 SharedPreferences 存储（文件 "lawyerstation"）。键为 StorageKey 的 key 及少量内部键，
 * UserSession、调试服务器地址、设备号都存在这里。
 */
public class PreferencesHelper {

    /** SharedPreferences 文件名 */
    public static final String PREFS_NAME = "lawyerstation";

    private static PreferencesHelper instance;

    /**
     * Kept only to detect when a new application context should replace the instance.
     */
    private final Context appContext;
    private final SharedPreferences prefs;

    private PreferencesHelper(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 进程内单例；应用上下文变化（如测试中重建 Application）时重新绑定。
     */
    public static synchronized PreferencesHelper instance(Context context) {
        // The application context is used when available, so the instance never pins an Activity;
        // the identity check below decides whether to rebuild.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new PreferencesHelper(app);
        }
        return instance;
    }

    /** 未保存时为 0 */
    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a get right
        // afterwards sees the new value, but a failed disk write is not reported.
        prefs.edit().putInt(key, value).apply();
    }

    /** 未保存时为 false */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** 未保存时为 null */
    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        // Storing a null value through an editor has the same effect as removing the key.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}

package com.renrerex.lawyerestation.util;

import android.content.Context;
import android.net.Uri;

/**
 * 调试服务器设置。设置了调试服务器地址（测试、启动器或调试页 TestUnit 写入）时应用处于调试模式，
 * 所有请求发往该地址；未设置时使用 BaseRequest 中的正式地址。
 */
public class DebugUtils {

    /** 调试服务器地址在 PreferencesHelper 中的键，值为完整的接口地址，如 http://127.0.0.1:8080/api/api */
    public static final String KEY_DEBUG_URL = "debug_server_url";

    private DebugUtils() {
    }

    /**
     * 保存调试服务器地址；传 null 或空串则清除，回到正式地址。
     */
    public static void setDebugUrl(Context context, String url) {
        PreferencesHelper prefs = PreferencesHelper.instance(context);
        if (StringUtils.isBlank(url)) {
            prefs.remove(KEY_DEBUG_URL);
        } else {
            prefs.putString(KEY_DEBUG_URL, url.trim());
        }
    }

    /**
     * 是否设置了调试服务器地址。
     */
    public static boolean isDebug() {
        Context context = AppConfig.appContext();
        return context != null && StringUtils.isNotBlank(getDebugUrl(context));
    }

    /**
     * 调试服务器的接口地址；未设置时为空串。
     */
    public static String getDebugUrl(Context context) {
        if (context == null) {
            return "";
        }
        return StringUtils.nullToEmpty(PreferencesHelper.instance(context).getString(KEY_DEBUG_URL));
    }

    /**
     * 调试模式下相对文件地址的前缀：调试地址的 scheme://host[:port]；未设置时为空串。
     */
    public static String getOssHost() {
        String url = getDebugUrl(AppConfig.appContext());
        if (StringUtils.isBlank(url)) {
            return "";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(uri.getScheme()).append("://").append(uri.getHost());
        if (uri.getPort() != -1) {
            sb.append(':').append(uri.getPort());
        }
        return sb.toString();
    }
}

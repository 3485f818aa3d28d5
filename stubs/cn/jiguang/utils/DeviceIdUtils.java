// Stand-in for JCore's device id helper (JPush core, not available here): the Android id, or a
// random id kept in the app's preferences when the device gives none.
package cn.jiguang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id for this device and app.
 */
public final class DeviceIdUtils {

    private static final String PREFS = "jcore_device";
    private static final String KEY_ID = "device_id";

    private DeviceIdUtils() {}

    public static synchronized String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        if (!TextUtils.isEmpty(androidId)) return androidId;

        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}

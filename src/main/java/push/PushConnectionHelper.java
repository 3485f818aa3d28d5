/*
 * Static push-connection helpers. One passes ASSEMBLE_PUSH_HUAWEI to x_2.c(context).d and
 * registers the returned AssemblePush when it is not null. Two others share the last_connect_time
 * entry in the mipush_extra preferences: one records the current wall-clock time and the other
 * compares against it, and both are synchronized on the class.
 */
package push;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mipush.sdk.x_2;

public abstract class PushConnectionHelper {
    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void registerHuaweiPush(Context context) {
        AssemblePush assemblePush = x_2.c(context).d(PushAssembleChannel.ASSEMBLE_PUSH_HUAWEI);
        if (assemblePush != null) {
            assemblePush.register();
        }
    }

    public static synchronized void saveLastConnectTime(Context context) {
        context.getSharedPreferences("mipush_extra", 0).edit().putLong("last_connect_time", System.currentTimeMillis()).commit();
    }

    public static synchronized boolean isConnectTimeout(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("mipush_extra", 0);
        long last = sharedPrefs.getLong("last_connect_time", -1);
        long cur = System.currentTimeMillis();
        // True when more than 5000 ms separate now from the saved time in either direction; never
        // saved reads -1, giving true, while 3000 ms ago gives false and 6000 ms ago gives true.
        return Math.abs(cur - last) > 5 * 1000;
    }
}

/*
 * Throttles re-registration of the ASSEMBLE_PUSH_FTOS channel. registerFtosIfDue does nothing
 * unless isInitialized is true. After that it registers at most once per five minutes of
 * elapsedRealtime, which keeps counting through wall-clock changes. Registration passes the
 * channel to x_2.c(context).d, then logs and registers the returned AssemblePush when it is not
 * null.
 */
package push;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.mipush.sdk.x_2;

import pushlog.PushLogger;

public abstract class PushNetworkHelper {
    private static volatile boolean initialized = false;
    private static long lastRegisterTime = 0;

    public static boolean isInitialized() {
        return initialized;
    }

    private static void registerFtosOnNetworkChange(Context context) {
        AssemblePush assemblePush = x_2.c(context).d(PushAssembleChannel.ASSEMBLE_PUSH_FTOS);
        if (assemblePush != null) {
            PushLogger.log("ASSEMBLE_PUSH :  register fun touch os when network change!");
            assemblePush.register();
        }
    }

    public static void registerFtosIfDue(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (!isInitialized()) {
            return;
        }

        // 5分钟
        long span = 5 * 60 * 1000L;
        // A lastRegisterTime of 0 means never registered, so the first call registers; with a mark
        // of 100000 ms, a call at 350000 does nothing and one at 400000 registers and becomes the
        // new mark.
        if (lastRegisterTime <= 0L || lastRegisterTime + span <= now) {
            lastRegisterTime = now;
            registerFtosOnNetworkChange(context);
        }
    }
}

// Stand-in for the Xiaomi MiPush SDK's logger (push service, not available here): writes to
// android.util.Log.
package pushlog;

import android.util.Log;

/**
 * Push log, written to logcat.
 */
public final class PushLogger {

    private static final String TAG = "MiPush";

    private PushLogger() {}

    public static void log(String message) {
        Log.i(TAG, message);
    }
}

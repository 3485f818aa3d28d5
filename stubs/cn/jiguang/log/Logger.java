// Stand-in for JCore's logger (JPush core, not available here): writes to android.util.Log.
package cn.jiguang.log;

import android.util.Log;

/**
 * Push-core log, written to logcat.
 */
public final class Logger {

    private Logger() {}

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    /** A notable event that is not an error. */
    public static void notice(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

// Stand-in for JCore's statistics reporter (JPush core, not available here): the real SDK sends
// these events to JPush's servers; here they are written to the log.
package cn.jiguang.monitor;

import android.content.Context;
import android.util.Log;

/**
 * Reports an event about a stored file (its type, the operation, why, the file length and a
 * detail).
 */
public final class StatReporter {

    private static final String TAG = "StatReporter";

    private StatReporter() {}

    public static void report(Context context, String type, String op, String reason, long length, String detail) {
        Log.i(TAG, type + " " + op + "/" + reason + ", length=" + length + ", " + detail);
    }
}

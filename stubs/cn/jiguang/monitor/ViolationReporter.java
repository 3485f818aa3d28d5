// Stand-in for JCore's violation reporter (JPush core, not available here): the real SDK sends
// these to JPush's servers; here they are written to the log with the offending stack.
package cn.jiguang.monitor;

import android.content.Context;
import android.util.Log;

/**
 * Reports an operation done where it is not allowed (e.g. a write from a process that does not
 * own the data).
 */
public final class ViolationReporter {

    private static final String TAG = "ViolationReporter";

    private ViolationReporter() {}

    public static void report(Context context, String op, Throwable stack) {
        Log.w(TAG, "violation, op=" + op, stack);
    }
}

// Stand-in for JCore's context holder (JPush core, not available here): the application context
// the push entry points (cn.jpush.android.api.JPushInterface) were last called with.
package cn.jiguang.utils;

import android.content.Context;

/**
 * Keeps the application context for code that is called without one.
 */
public final class ContextHolder {

    private static volatile Context context;

    private ContextHolder() {}

    /** The application context, or null before any push entry point ran. */
    public static Context get() {
        return context;
    }

    public static void set(Context value) {
        if (value == null) return;
        Context app = value.getApplicationContext();
        context = app != null ? app : value;
    }
}

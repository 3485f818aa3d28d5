/*
 * Writes debug and error text to logcat under one tag, only while DebugUtils.isDebug() reports
 * debug mode, and splits long text into several lines. logJson first tries to pretty-print JSON
 * objects and arrays, and falls back to the raw text if parsing fails.
 */
package com.renrerex.lawyerestation.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 调试日志（logcat 标签 "LawyerStation"），只在调试模式（{@link DebugUtils#isDebug()}）下输出。
 */
public class LogUtil {

    private static final String TAG = "LawyerStation";

    /** logcat 单条长度有限，长文本分段输出 */
    private static final int CHUNK = 3000;

    private LogUtil() {
    }

    public static void log(Object msg) {
        if (enabled()) {
            print(Log.DEBUG, String.valueOf(msg));
        }
    }

    /** JSON 文本缩进后输出；不是 JSON 时原样输出 */
    public static void logJson(String json) {
        if (!enabled()) {
            return;
        }
        String text = json;
        try {
            // Only text that starts with { or [ after trimming is parsed; anything else is printed
            // unchanged.
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(2);
            }
        } catch (Exception e) {
            // On a parse failure the original, untrimmed text is used.
            text = json;
        }
        // String.valueOf turns a null argument into the text "null".
        print(Log.DEBUG, String.valueOf(text));
    }

    public static void logError(String msg) {
        if (enabled()) {
            print(Log.ERROR, String.valueOf(msg));
        }
    }

    /**
     * Any exception from the debug check counts as "not debug", so logging calls never fail here.
     */
    private static boolean enabled() {
        try {
            return DebugUtils.isDebug();
        } catch (Exception e) {
            return false;
        }
    }

    private static void print(int priority, String text) {
        // For example, 7000 characters are printed as three lines of 3000, 3000 and 1000.
        for (int i = 0; i < text.length(); i += CHUNK) {
            Log.println(priority, TAG, text.substring(i, Math.min(text.length(), i + CHUNK)));
        }
        // The loop prints nothing for empty text, so one empty line is written explicitly.
        if (text.isEmpty()) {
            Log.println(priority, TAG, "");
        }
    }
}

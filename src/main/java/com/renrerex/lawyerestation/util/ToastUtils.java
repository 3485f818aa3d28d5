/*
 * Shows a short toast on the main thread from any calling thread, skipping a null context or empty
 * text.
 */
package com.renrerex.lawyerestation.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示。可在任意线程调用，提示总在主线程显示。
 */
public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * 显示一条短提示；context 为空（如页面已分离）或文字为空时不显示。
     */
    public static void showToast(Context context, String message) {
        if (context == null || StringUtils.isEmpty(message)) {
            return;
        }
        // The application context lets the toast show even after the calling Activity finishes,
        // and the queued runnable does not hold that Activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Shows the toast directly on the main thread; from any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
        }
    }
}

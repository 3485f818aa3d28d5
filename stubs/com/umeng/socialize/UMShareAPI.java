// Stand-in for the Umeng share SDK (WeChat sign-in service, not available here). There is no
// WeChat app or account here, so getPlatformInfo answers the listener with onError, unless a
// test first hands it the platform's answer with setPendingAnswer (used by the next sign-in only).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Platform sign-in.
 */
public final class UMShareAPI {

    /** The action number of a profile request, as the listener receives it. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;
    private static Map<String, String> pendingAnswer;

    private UMShareAPI() {}

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The user fields (e.g. uid, openid) the next getPlatformInfo hands to onComplete, as the
     * platform would after the user agreed. Used once.
     */
    public static synchronized void setPendingAnswer(Map<String, String> answer) {
        pendingAnswer = answer != null ? new HashMap<>(answer) : null;
    }

    /**
     * Signs the user in with the platform and asks for the profile. The listener is answered on
     * the main thread: onStart, then onComplete with the pending answer if one was set, else
     * onError because no sign-in service is available.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> answer;
        synchronized (UMShareAPI.class) {
            answer = pendingAnswer;
            pendingAnswer = null;
        }
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (answer != null) {
                    listener.onComplete(platform, ACTION_GET_PROFILE, answer);
                } else {
                    listener.onError(platform, ACTION_GET_PROFILE,
                            new Throwable(platform + " sign-in is not available: no WeChat client or Umeng service here"));
                }
            }
        });
    }
}

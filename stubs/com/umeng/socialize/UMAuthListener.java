// Stand-in for the Umeng share SDK (WeChat sign-in service, not available here): the listener of
// a sign-in, answered by UMShareAPI.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Told how a platform sign-in went. action is what was asked (2 = the user's profile).
 */
public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    /** Signed in; data holds the platform's user fields (e.g. uid, openid, name). */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable error);

    void onCancel(SHARE_MEDIA platform, int action);
}

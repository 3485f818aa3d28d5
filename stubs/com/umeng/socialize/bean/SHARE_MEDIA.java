// Stand-in for the Umeng share SDK (WeChat sign-in service, not available here): the platforms
// the app signs in with.
package com.umeng.socialize.bean;

/**
 * Social platforms.
 */
public enum SHARE_MEDIA {
    /**
     * Only WEIXIN exists here; the Umeng enum lists many more platforms.
     */
    WEIXIN
}

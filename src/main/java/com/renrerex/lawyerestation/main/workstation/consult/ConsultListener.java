package com.renrerex.lawyerestation.main.workstation.consult;

import android.net.Uri;

/**
 * 前台的咨询页面接收推送来的咨询消息链接（如 lsbj://consult?id=N）
 */
public interface ConsultListener {
    /**
     * The consult id is carried in the uri's id query parameter.
     */
    void handleUri(Uri uri);
}

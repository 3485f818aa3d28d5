/*
 * Encodes the UTF-8 bytes of a JSON string as URL-safe Base64 on one line, without '=' padding.
 */
package com.renrerex.lawyerestation.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 请求参数的传输编码：参数 JSON 的 UTF-8 字节做 URL 安全的 Base64（无填充、不换行）。
 * 只是可逆的编码，不是加密；服务器做相反的解码。
 */
public class ParamEncoder {

    private ParamEncoder() {
    }

    public static String encode(String json) {
        // A null argument is encoded as if it were an empty string.
        byte[] bytes = (json == null ? "" : json).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}

package com.renrerex.lawyerestation.response;

import com.google.gson.JsonElement;

/**
 * 服务器返回的统一结构 {status, message, data}，由 Gson 解析。
 * data 可以是任意 JSON（对象、数组、字符串……），getData() 把它交回为文本，由各页面自行解析。
 */
public class Response {

    /**
     * 状态码。SUCCESS 与 TokenInvalid 由服务器返回；ServerNetError / ClientNetError 只在客户端产生
     * （请求未到达服务器、返回内容无法解析），不会出现在服务器的返回里。
     */
    public enum Status {
        SUCCESS(200, "成功"),
        /** 登录已失效（token 无效或过期），tokenInvalid() 以此判断 */
        TokenInvalid(401, "登录已失效，请重新登录"),
        ServerNetError(-1, "网络连接失败，请稍后重试"),
        ClientNetError(-2, "数据解析失败"),
        ;

        public final int code;
        public final String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    private int status;
    private String message;
    private JsonElement data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * data 的文本：对象和数组为其 JSON 文本，字符串为其本身的值（不带引号），数字和布尔值为其字面量；
     * 没有 data 或 data 为 null 时返回 null。
     */
    public String getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return data.getAsString();
        }
        return data.toString();
    }

    /**
     * 登录是否已失效：需要退出登录并重新登录
     */
    public boolean tokenInvalid() {
        return status == Status.TokenInvalid.code;
    }
}

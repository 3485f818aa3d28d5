/*
 * Callback pair that BaseRequest calls with itself and either the response data or a failure
 * message and code.
 */
package app.lawyer.api;

public interface ResponseListener {
    /**
     * 当服务器端返回成功状态时调用
     */
    void requestSuccess(BaseRequest request, String msg);

    /**
     * 当请求服务器端出现异常或返回失败状态时调用
     */
    void requestFail(BaseRequest request, String message, int code);

}

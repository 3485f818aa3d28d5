/*
 * Lets the case-close page receive the callback that writes selections back.
 */
package com.renrerex.lawyerestation.logic.templateparser;

/**
 * 结案页面：结案流程、处理结果等选择框由页面弹出，选中的结果经 CloseSubmitCallback 写回表单字段
 */
public interface CaseCloseCallbackHolder {

    void setCloseCallback(CloseSubmitCallback callback);
}

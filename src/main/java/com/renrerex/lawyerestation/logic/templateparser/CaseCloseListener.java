/*
 * Single-method interface through which a host receives an attachment callback.
 */
package com.renrerex.lawyerestation.logic.templateparser;

/**
 * 能接收附件选择结果的宿主 Activity：附件单元打开选择框前把自己的回调交给它
 */
public interface CaseCloseListener {

    void setAttachmentCallback(AttachmentCallback callback);
}

/*
 * Enum mapping each message-center category to the int id sent to the server, read through
 * getType.
 */
package com.renrerex.lawyerestation.enums;

/**
 * 消息中心的消息类别，作为 msgCategoryId 发给服务器（message/msglist）。
 */
public enum MessageType {

    //公告消息
    NOTICEMESSAGE(1),
    //开庭提醒
    COURTMESSAGE(2),
    ;

    private final int type;

    MessageType(int type) {
        this.type = type;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }
}

package com.renrerex.lawyerestation.enums;

/**
 * 咨询列表的状态，作为 messageStatus 发给服务器（consult/guestbookList）。
 * 值与咨询列表页的按钮 tag 一致：处理中按钮的 tag 为 "1"。
 */
public enum ConsultType {

    //处理中
    CONSULT_ING(1),
    //已结束
    CONSULT_CLOSED(2),
    /**
     * A new status also needs a button whose tag equals its value.
     */
    ;

    private final int type;

    ConsultType(int type) {
        this.type = type;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }
}

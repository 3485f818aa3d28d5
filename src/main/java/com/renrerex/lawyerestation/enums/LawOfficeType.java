package com.renrerex.lawyerestation.enums;

/**
 * 用户加入律所的状态（登录返回及 userauth/getlawofficestatus 的 lawOfficeStatus）。
 * 登录后状态 <= 0 即视为未加入并弹出律所列表，所以未加入为 0，其余状态为正数。
 */
public enum LawOfficeType {

    //未加入律所
    UNJOINED(0),
    //已申请加入，律所审核中
    REVIEWING(1),
    //已加入律所
    JOINED(2),
    /**
     * A new not-joined state must stay <= 0, and a joined state must be positive.
     */
    ;

    private final int type;

    LawOfficeType(int type) {
        this.type = type;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }
}

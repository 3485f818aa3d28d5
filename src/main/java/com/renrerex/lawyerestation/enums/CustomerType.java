package com.renrerex.lawyerestation.enums;

/**
 * 客户种类，作为 customerType 发给服务器（customer/customerlist）。
 * 值与客户菜单里的 customerType 相同：客户页按它选择子页面（0 好友，1 委托人，2 顾问单位，3 当事人）。
 */
public enum CustomerType {

    //好友
    FRIEND(0),
    //委托人
    TRUST(1),
    //顾问单位
    ADVISERCOMPANY(2),
    //当事人
    PARTY(3),
    /**
     * The values select customer sub-pages, so renumbering opens the wrong page.
     */
    ;

    private final int type;

    CustomerType(int type) {
        this.type = type;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }
}

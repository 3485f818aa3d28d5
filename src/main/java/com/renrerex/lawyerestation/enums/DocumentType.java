/*
 * Enum giving each document menu kind its int type value, fixed at construction and read through
 * getType.
 */
package com.renrerex.lawyerestation.enums;

/**
 * 文档菜单的 fileType：个人文档和律所文档按目录浏览，案件文档按案件浏览。
 */
public enum DocumentType {

    //个人文档
    PERSONAL(1),
    //律所文档
    LAWOFFICE(2),
    //案件文档
    CASE(3),
    ;

    private final int type;

    DocumentType(int type) {
        this.type = type;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }
}

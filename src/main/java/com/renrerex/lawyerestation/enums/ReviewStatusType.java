/*
 * Enum pairing each review status value with its display text; getType turns a raw status into
 * that text.
 */
package com.renrerex.lawyerestation.enums;

/**
 * 审批流程的状态（ReviewVo.status）。审批中的流程可以审批，自己发起的可以撤回；已结束的只能查看。
 */
public enum ReviewStatusType {

    Close(0, "已结束"),
    Processing(1, "审批中"),
    ;

    private final int value;
    private final String name;

    ReviewStatusType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * 状态值
     */
    public int getValue() {
        return value;
    }

    /**
     * 状态值对应的显示文字，未知的状态值显示“未知”
     */
    public static String getType(int status) {
        // Linear search over both constants: status 1 yields the processing text, while 5 matches
        // none and falls through to the unknown text.
        for (ReviewStatusType type : values()) {
            if (type.value == status) {
                return type.name;
            }
        }
        return "未知";
    }
}

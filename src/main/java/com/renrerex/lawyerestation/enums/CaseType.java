/*
 * Lists case states with an int code, a display label and a status text, and answers which actions
 * a state allows. Change, close and withdraw are allowed only from `HANDLE_ING`, and cancel-close
 * only from `CLOSE_ED`. Codes do not follow declaration order: 8 is skipped, and code 13 is
 * declared before code 12, so `ordinal()` and `getType()` differ from `REVIEW_UNPASS` onward.
 */
package com.renrerex.lawyerestation.enums;

public enum CaseType {

    ALL(0, "全部", ""),
    HANDLE_ING(1, "办理中", "正在办理中"),
    WITHDRAW_ING(2, "撤案中", "正在撤案中"),
    WITHDRAW_ED(3, "已撤案", "已经撤案"),
    CLOSE_ING(4, "结案中", "正在结案中"),
    CLOSE_ED(5, "已结案", "已经结案"),
    CHANGE_ING(6, "变更中", "正在变更中"),
    PIGEONHOLE(7, "归档", "已经归档"),
    DRAFT(9, "存为草稿", ""),
    REVIEW_ING(10, "审批中", "正在审批中"),
    REVIEW_UNPASS(11, "审批未通过", "审批未通过"),
    CANCEL_WITHDRAW_CLOSE_ING(13, "撤销结案中", "正在撤销结案中"),
    CANCELED(12, "已撤销", "已经撤销"),

    ;

    private int type;
    private String info;
    private String status;


    CaseType(int type, String info, String status){
        this.type = type;
        this.info = info;
        this.status = status;
    }

    /**
     * Returns true only for `CLOSE_ED` (code 5). The check goes through the code-based `equals`
     * below, not through identity.
     */
    public boolean canCancelClose()
    {
        if (this.equals(CLOSE_ED))
        {
            return true;
        }
        return false;
    }


    /**
     * Change, close and withdraw share one rule: true only when this state's code equals
     * `HANDLE_ING`'s code (1).
     */
    public boolean canChange() {

        if (this.equals(HANDLE_ING)) {
            return true;
        }
        return false;
    }

    public  boolean canClose() {
        if (this.equals(HANDLE_ING))
        {
            return true;
        }
        return false;
    }

    public boolean canWithDraw()
    {
        if (this.equals(HANDLE_ING))
        {
            return true;
        }
        return false;
    }

    /**
     * Overload of `Object.equals` that matches by int code. The argument must not be null, because
     * `paramType.type` is read without a check. The `can*` methods depend on it, so a `setType`
     * call on a constant changes what those methods return.
     */
    public boolean equals(CaseType paramType) {
        if (this.type == paramType.type) {
            return true;
        }
        return false;
    }

    /**
     * 类型描述
     */
    public String getInfo() {
        return info;
    }

    public String getStatus() {
        return status;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Writes the code of a shared constant. After `HANDLE_ING.setType(2)`, for example,
     * `WITHDRAW_ING` would also pass `canChange`, because both would then have code 2.
     */
    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Defines the three submission modes for a case (check-in, draft, change), each with an int code,
 * a display label in `info` and a `status` string that is empty for all three.
 */
package com.renrerex.lawyerestation.enums;

import java.io.Serializable;

public enum CaseSubmitType implements Serializable {

    SubmitCheckIn(0, "收案", ""),
    SubmitDraft(1, "草稿", ""),
    SubmitChange(2, "变更", ""),
    ;

    private int type;
    private String info;

    private String status;

    /**
     * 构造方法
     */
    CaseSubmitType(int type, String info, String status){
        this.type = type;
        this.info = info;
        this.status = status;
    }

    /**
     * Overloads `Object.equals` rather than overriding it, so it is chosen only when the
     * argument's static type is `CaseSubmitType`. It compares the int codes and returns false for
     * null. Codes 0, 1 and 2 are distinct, so it agrees with identity unless `setType` has changed
     * a code.
     */
    public boolean equals(CaseSubmitType paramType) {
        if (paramType == null) {
            return  false;
        }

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

    /**
     * The setters change fields on a shared enum constant, so every user of that constant sees the
     * new value for the rest of the process.
     */
    public void setInfo(String info) {
        this.info = info;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Carries an office name, a status code and an end date as a small Serializable bean with plain
 * getters and setters.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class OfficeVo implements Serializable {

    // 律所名称
    private String officeName;
    // 状态
    private int status;
    // 有效期
    private DateVo endDate;

    public DateVo getEndDate() {
        return endDate;
    }

    public String getOfficeName() {
        return officeName;
    }

    /**
     * Returns 0 if setStatus was never called, since status is a primitive int.
     */
    public int getStatus() {
        return status;
    }

    public void setEndDate(DateVo endDate) {
        this.endDate = endDate;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Serializable branch office entry whose id is kept as a string, alongside its display name.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

/**
 * 分所
 */
public class SubLawOfficeVo implements Serializable {

    private String officeId;

    private String officeName;

    public String getOfficeId() {
        return officeId;
    }

    public String getOfficeName() {
        return officeName;
    }
}

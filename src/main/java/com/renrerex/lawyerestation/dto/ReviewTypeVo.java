/*
 * Serializable review category: an int category id and its display name, read through getters
 * only.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

/**
 * 审批分类，用于审批中心的分类筛选
 */
public class ReviewTypeVo implements Serializable {

    private int categoryId;

    private String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}

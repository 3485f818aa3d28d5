/*
 * Approval categories, each a long id paired with a display name. Ids run 1–10, but `OTHER_FLOW`
 * (id 5) is declared last, so `ordinal()` cannot be used as the id.
 */
package com.renrerex.lawyerestation.enums;

public enum ReviewType {

    APPLY_RECEIVE_CASE(1, "收案申请"),
    APPLY_CHANGE(2, "案件变更"),
    APPLY_CANCEL(3, "申请撤案"),
    APPLY_CLOSE_CASE(4, "申请结案"),
    APPLY_BORROW(6, "申请借阅"),
    APPLY_INVOICE(7, "开票申请"),
    APPLY_REFUND(8, "费用退回"),
    APPLY_RELIEF_SLOW(9, "减免缓申请"),
    REVOKE(10, "撤销结案申请"),
    OTHER_FLOW(5, "其它"),
    ;

    /**
     * Stored as `long`, unlike the `int` codes of the other enums in this package.
     */
    private long categoryId;
    private String categoryName;

    /**
     * 构造方法
     */
    ReviewType(long categoryId, String categoryName){
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Mutates the shared constant for the whole process.
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}

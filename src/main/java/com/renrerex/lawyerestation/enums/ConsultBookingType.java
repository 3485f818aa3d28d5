/*
 * Booking states for consultations, each with an int code 0–5, a display label and a background
 * color string. Codes follow declaration order. Several states share one color: 0 and 1 share one
 * value, and codes 3, 4 and 5 share another.
 */
package com.renrerex.lawyerestation.enums;

public enum ConsultBookingType {

    BOOKING_UNDEAL(0,"未处理","#FF7F00"),
    BOOKING_DEALLING(1,"处理中","#FF7F00"),
    BOOKING_DONE(2,"已完成","#44A6C7"),
    BOOKING_REJECT(3,"已拒绝","#999999"),
    BOOKING_REPEAL(4,"已撤销","#999999"),
    BOOKING_OVERDUE(5,"已过时","#999999")
    ;

    private int type;
    private String info;
    /**
     * Color kept as the `#RRGGBB` text given in each constant, not as a parsed int.
     */
    private String bgColor;


    /**
     * 构造方法
     */
    ConsultBookingType(int type, String info, String bgColor){
        this.type = type;
        this.info = info;
        this.bgColor = bgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    /**
     * 类型描述
     */
    public String getInfo() {
        return info;
    }

    /**
     * 类型值
     */
    public int getType() {
        return type;
    }

    /**
     * These setters mutate a shared enum constant, so a change affects every booking shown with
     * that state.
     */
    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Holds one entry with a title, parties, place, start and end times, alert and category codes with
 * their display names, and owner and audit data, as a mutable Serializable bean. Every member is a
 * private field reached through a plain getter and setter, with no validation, defaults or derived
 * values, so a caller fills the fields it has and reads them back one by one; any field never set
 * reads as null.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

public class MessageCourtVo implements Serializable {

    private Long id;
    private String title;
    private String party;
    private String address;
    /**
     * Kept as a single string; nothing here splits, trims or checks the separated names.
     */
    private String master;  // 审判长, 主持人; 隔开

    /** 审批类型-详情看枚举alrtTypeValue */
    private Integer alertTypeValue;
    /** 详情看 multiMap(applyAlertType) */
    private Long alertType;
    /**
     * Stored apart from alertType and alertTypeValue; setting one never updates the others, so the
     * caller must keep code and name in step.
     */
    private String alertTypeName;
    /** 1 日程、2 庭审、3 会见、4 件 */
    private Integer categoryId;
    /**
     * Set independently of categoryId, so an id and a name that disagree are accepted as given.
     */
    private String categoryName;

    /**
     * Nothing checks that startTime comes before endTime, and either may be null.
     */
    private DateVo startTime;
    private DateVo endTime;
    private String addressDetail;
    /** 地址选择(换行隔开) */
    private String scheduleAddress;
    private String note;

    /**
     * A Boolean wrapper, so it has three states: null when never set, true or false.
     */
    private Boolean offStr;

    private Long accountId;
    private DateVo createTime;
    private DateVo modifyTime;
    /**
     * Exposed through getDeleted and setDeleted, so JavaBeans-style tools see this as a property
     * named deleted, not isDeleted.
     */
    private Boolean isDeleted;

    public Long getAccountId() {
        return accountId;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public Long getAlertType() {
        return alertType;
    }

    public String getAlertTypeName() {
        return alertTypeName;
    }

    public Integer getAlertTypeValue() {
        return alertTypeValue;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public DateVo getCreateTime() {
        return createTime;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public DateVo getEndTime() {
        return endTime;
    }

    public Long getId() {
        return id;
    }

    public String getMaster() {
        return master;
    }

    public DateVo getModifyTime() {
        return modifyTime;
    }

    public String getNote() {
        return note;
    }

    public Boolean getOffStr() {
        return offStr;
    }

    public String getParty() {
        return party;
    }

    public String getScheduleAddress() {
        return scheduleAddress;
    }

    public DateVo getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setAlertType(Long alertType) {
        this.alertType = alertType;
    }

    public void setAlertTypeName(String alertTypeName) {
        this.alertTypeName = alertTypeName;
    }

    public void setAlertTypeValue(Integer alertTypeValue) {
        this.alertTypeValue = alertTypeValue;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCreateTime(DateVo createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(Boolean deleted) {
        isDeleted = deleted;
    }

    public void setEndTime(DateVo endTime) {
        this.endTime = endTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public void setModifyTime(DateVo modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOffStr(Boolean offStr) {
        this.offStr = offStr;
    }

    public void setParty(String party) {
        this.party = party;
    }

    public void setScheduleAddress(String scheduleAddress) {
        this.scheduleAddress = scheduleAddress;
    }

    /**
     * Stores the given DateVo reference itself, so if DateVo is mutable, later changes to that
     * object show through this one.
     */
    public void setStartTime(DateVo startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Carries one case's listing data: adversary and bailor names, category and cause of action,
 * court, fee fields, status, lawyer name, several DateVo times and a list of OperateVo entries.
 * OperateVo is an inner class, so each entry must be created from a CaseVo instance. Every method
 * is a plain accessor; setters store the references they receive, so a DateVo or list passed in
 * stays shared with the caller.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 案件信息Vo
 */
public class CaseVo implements Serializable {

    private String adversary;

    /**
     * A String id, unlike the Long ids elsewhere in this class; callers must not assume it parses
     * as a number.
     */
    private String  bailorCategoryId;

    private String bailorCategoryName;

    private String bailorName;

    /**
     * caseStatus is an Integer, separate from statusId and statusName; the class does not derive
     * any of the three from another.
     */
    private Integer caseStatus;

    /**
     * Primitive long, so it reads 0 until set; causeOfActionId below works the same way.
     */
    private long categoryId;

    private String categoryName;

    private long causeOfActionId;

    private String causeOfActionName;

    /**
     * Long wrapper that may be null; no mapping from its value to a kind of charge appears in this
     * class.
     */
    private Long chargeType;

    /**
     * Stored by reference like the other DateVo fields; the class does not check that it falls
     * after consultStartTime.
     */
    private DateVo consultEndTime;

    /**
     * 咨询开始时间
     */
    private DateVo consultStartTime;

    private String court;

    /**
     * Held as a String, so any numeric check or conversion happens outside this class.
     */
    private String fixedAmount;

    private Long id;

    /**
     * 案件编号
     */
    private String infoName;

    /**
     * 编号
     */
    private String infoNo;

    /**
     * 管辖律师
     */
    private String lawyerName;

    /**
     * 最后操作时间
     */
    private DateVo modifyTime;

    /**
     * The setter keeps the caller's list, so entries added to it later appear through
     * getOperateList.
     */
    private List<OperateVo> operateList;

    /**
     * Another DateVo held by reference; the class sets no order between it and modifyTime.
     */
    private DateVo processingTime;

    /**
     * 地区 Id
     */
    private Integer region;

    private Long statusId;

    private String statusName;

    private String synergicName;

    /**
     * Long wrapper that may be null; nothing here ties it to the case id.
     */
    private Long tenantId;

    public String getAdversary() {
        return adversary;
    }

    public String getBailorCategoryId() {
        return bailorCategoryId;
    }

    public String getBailorCategoryName() {
        return bailorCategoryName;
    }

    public String getBailorName() {
        return bailorName;
    }

    public Integer getCaseStatus() {
        return caseStatus;
    }

    /**
     * Returns 0 when categoryId was never set, which cannot be told apart from a real id of 0.
     */
    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public long getCauseOfActionId() {
        return causeOfActionId;
    }

    public String getCauseOfActionName() {
        return causeOfActionName;
    }

    public Long getChargeType() {
        return chargeType;
    }

    public DateVo getConsultEndTime() {
        return consultEndTime;
    }

    public DateVo getConsultStartTime() {
        return consultStartTime;
    }

    public String getCourt() {
        return court;
    }

    public String getFixedAmount() {
        return fixedAmount;
    }

    public Long getId() {
        return id;
    }

    public String getInfoName() {
        return infoName;
    }

    public String getInfoNo() {
        return infoNo;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public DateVo getModifyTime() {
        return modifyTime;
    }

    public List<OperateVo> getOperateList() {
        return operateList;
    }

    public DateVo getProcessingTime() {
        return processingTime;
    }

    public Integer getRegion() {
        return region;
    }

    public Long getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getSynergicName() {
        return synergicName;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public void setAdversary(String adversary) {
        this.adversary = adversary;
    }

    public void setBailorCategoryId(String bailorCategoryId) {
        this.bailorCategoryId = bailorCategoryId;
    }

    public void setBailorCategoryName(String bailorCategoryName) {
        this.bailorCategoryName = bailorCategoryName;
    }

    public void setBailorName(String bailorName) {
        this.bailorName = bailorName;
    }

    public void setCaseStatus(Integer caseStatus) {
        this.caseStatus = caseStatus;
    }

    /**
     * Takes a primitive long, so passing a null Long unboxes and throws NullPointerException;
     * setCauseOfActionId behaves the same.
     */
    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCauseOfActionId(long causeOfActionId) {
        this.causeOfActionId = causeOfActionId;
    }

    public void setCauseOfActionName(String causeOfActionName) {
        this.causeOfActionName = causeOfActionName;
    }

    public void setChargeType(Long chargeType) {
        this.chargeType = chargeType;
    }

    public void setConsultEndTime(DateVo consultEndTime) {
        this.consultEndTime = consultEndTime;
    }

    public void setConsultStartTime(DateVo consultStartTime) {
        this.consultStartTime = consultStartTime;
    }

    public void setCourt(String court) {
        this.court = court;
    }

    public void setFixedAmount(String fixedAmount) {
        this.fixedAmount = fixedAmount;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInfoName(String infoName) {
        this.infoName = infoName;
    }

    public void setInfoNo(String infoNo) {
        this.infoNo = infoNo;
    }

    public void setLawyerName(String lawyerName) {
        this.lawyerName = lawyerName;
    }

    public void setModifyTime(DateVo modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setOperateList(List<OperateVo> operateList) {
        this.operateList = operateList;
    }

    public void setProcessingTime(DateVo processingTime) {
        this.processingTime = processingTime;
    }

    public void setRegion(Integer region) {
        this.region = region;
    }

    public void setStatusId(Long statusId) {
        this.statusId = statusId;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setSynergicName(String synergicName) {
        this.synergicName = synergicName;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Inner class that is not static, so it needs an enclosing CaseVo instance. It
     * implements Serializable, like CaseVo itself.
     */
    public class OperateVo implements Serializable {

        /**
         * operateId is a String, not a Long like the case id; both fields start null.
         */
        private String operateId;

        private String operateName;

        public String getOperateId() {
            return operateId;
        }

        public String getOperateName() {
            return operateName;
        }

        public void setOperateId(String operateId) {
            this.operateId = operateId;
        }

        public void setOperateName(String operateName) {
            this.operateName = operateName;
        }
    }
}

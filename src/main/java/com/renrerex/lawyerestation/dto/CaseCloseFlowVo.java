/*
 * Carries one approval flow definition: its ids, names, form, category, tenant and flags, plus a
 * list of ActivitiModel steps that each name their assignees. ActivitiModel is an inner class, so
 * each step needs an enclosing CaseCloseFlowVo instance. Every method is a plain accessor that
 * stores or returns the reference it is given.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 结案转审批流程VO
 */
public class CaseCloseFlowVo implements Serializable {

    private Long categoryId;

    private String categoryName;

    private String creator;

    /**
     * isCross, isDeleted and isDeploy are Boolean wrappers, so null stays distinct from false;
     * their accessors drop the is prefix, giving bean properties cross, deleted and deploy.
     */
    private Boolean isCross;

    private Boolean isDeleted;

    private Boolean isDeploy;

    private String description;

    /**
     * formId and the other ids here are Long wrappers and may be null; modelId alone is a String.
     */
    private Long formId;

    private String formName;

    private Long id;

    private String mender;

    private String modelId;

    /**
     * The setter keeps the caller's list reference, so later edits to that list show through
     * getModelList.
     */
    private List<ActivitiModel> modelList;

    private String modelName;

    /**
     * tenantId and tenantName are set independently; the class does not derive one from the other.
     */
    private Long tenantId;

    private String tenantName;

    public Long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCreator() {
        return creator;
    }

    public Boolean getCross() {
        return isCross;
    }

    public Boolean getDeleted() {
        return isDeleted;
    }

    public Boolean getDeploy() {
        return isDeploy;
    }

    public String getDescription() {
        return description;
    }

    public Long getFormId() {
        return formId;
    }

    public String getFormName() {
        return formName;
    }

    public Long getId() {
        return id;
    }

    public String getMender() {
        return mender;
    }

    public String getModelId() {
        return modelId;
    }

    public List<ActivitiModel> getModelList() {
        return modelList;
    }

    public String getModelName() {
        return modelName;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCross(Boolean cross) {
        this.isCross = cross;
    }

    public void setDeleted(Boolean deleted) {
        this.isDeleted = deleted;
    }

    public void setDeploy(Boolean deploy) {
        this.isDeploy = deploy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMender(String mender) {
        this.mender = mender;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelList(List<ActivitiModel> modelList) {
        this.modelList = modelList;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    /**
     * One step of modelList; it is non-static, so it must be created from a CaseCloseFlowVo
     * instance, for example flow.new ActivitiModel().
     */
    public class ActivitiModel implements Serializable{

        /**
         * Held apart from assigneeNameList; the class does not make the two lists match in length
         * or order, so any pairing by index rests on the code that fills them.
         */
        private List<String> assigneeIdList;

        private List<String> assigneeNameList;

        private String name;

        public List<String> getAssigneeIdList() {
            return assigneeIdList;
        }

        public List<String> getAssigneeNameList() {
            return assigneeNameList;
        }

        public String getName() {
            return name;
        }

        public void setAssigneeIdList(List<String> assigneeIdList) {
            this.assigneeIdList = assigneeIdList;
        }

        public void setAssigneeNameList(List<String> assigneeNameList) {
            this.assigneeNameList = assigneeNameList;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

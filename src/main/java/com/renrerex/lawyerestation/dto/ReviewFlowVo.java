/*
 * Wraps a list of Flow records, each holding a model id and name, category, tenant and form ids
 * with names, a description, author fields and deploy, cross and delete flags. Flow is a
 * non-static inner class, so every Flow belongs to an enclosing ReviewFlowVo instance.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

public class ReviewFlowVo implements Serializable{
    /**
     * Null until set; the getter returns this same list, so callers that add to it change this
     * object's contents.
     */
    private List<Flow> flowProcessList;

    public List<Flow> getFlowProcessList() {
        return flowProcessList;
    }

    public void setFlowProcessList(List<Flow> flowProcessList) {
        this.flowProcessList = flowProcessList;
    }

    /**
     * Being a non-static inner class, a Flow is created as outer.new Flow() and keeps a hidden
     * reference to its ReviewFlowVo; Java serialization of a Flow therefore writes that outer
     * object too, and reflection-based tools that need a no-argument constructor cannot build one
     * on their own.
     */
    public class Flow implements Serializable{

        /**
         * id is a Long while modelId below is a String; they are independent values.
         */
        private Long id;
        // 对应的模型id
        private String modelId;
        private String modelName;
        private Long categoryId;
        private String categoryName;
        private Long tenantId;
        private String tenantName;
        private Long formId;
        private String formName;
        // 模型描述
        private String description;
        // 是否发布
        private Boolean isDeploy;
        // 修改者
        private String mender;
        private String creator;
        /**
         * isCross, isDeleted and isDeploy are reached through getCross, getDeleted and getDeploy,
         * so bean tools name these properties cross, deleted and deploy.
         */
        private Boolean isCross;
        private Boolean isDeleted;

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

        /**
         * Returns a Boolean that may be null; unboxing it directly into a boolean throws
         * NullPointerException when unset.
         */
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
            isCross = cross;
        }

        public void setDeleted(Boolean deleted) {
            isDeleted = deleted;
        }

        public void setDeploy(Boolean deploy) {
            isDeploy = deploy;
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

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public void setTenantId(Long tenantId) {
            this.tenantId = tenantId;
        }

        /**
         * Like every setter here, stores the value unchanged with no check.
         */
        public void setTenantName(String tenantName) {
            this.tenantName = tenantName;
        }
    }

}

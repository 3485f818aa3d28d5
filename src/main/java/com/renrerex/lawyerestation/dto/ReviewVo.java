/*
 * Describes one review process instance: process, execution and definition ids, names and keys,
 * version, a case name, a status code and a model id, plus a FlowVo start record and a ModelVo
 * holding a list of ActivitiModel entries with assignees. All four are Serializable beans whose
 * accessors are generated by Lombok or written by hand, and the three nested types are non-static
 * inner classes tied to an enclosing ReviewVo.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ReviewVo implements Serializable{
    private String id;
    /**
     * 流程部署id
     */
    private String processInstanceId;
    /** 业务id */
    private String executionId;

    //  定义表单id
    private String processDefinitionId;
    // 流程名称
    private String name;
    // 定义表单key
    private String processDefinitionKey;
    // 当前节点名称
    private String modelName;
    // 当前节点key
    private String modelKey;
    /**
     * Integer, so null stands apart from version 0.
     */
    private Integer version;

    private String caseInfoName;

    /**
     * Primitive int: reads as 0 when never set, unlike the wrapper fields around it.
     */
    private int status;

    /**
     * Independent of modelVo's own modelId; nothing here keeps them equal.
     */
    private String modelId;

    /**
     * FlowVo, ModelVo and ActivitiModel are non-static inner classes, so each is made from an
     * existing ReviewVo, as in review.new FlowVo(), and serializing one writes that enclosing
     * ReviewVo too.
     */
    private FlowVo flowVo;
    private ModelVo modelVo;

    public class ModelVo implements Serializable {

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
        private Boolean isCross;
        private Boolean isDeleted;

        /**
         * Null until set; the getter hands back the same list, so caller edits change it here.
         */
        private List<ActivitiModel> modelList;

        public Long getCategoryId() {
            return categoryId;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public String getCreator() {
            return creator;
        }

        /**
         * Boolean getters here may return null; isCross, isDeleted and isDeploy appear to bean
         * tools as cross, deleted and deploy.
         */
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
    }
    @Getter
    @Setter
    public class FlowVo implements Serializable{
        /**
         * Lombok generates getId, getUserName, getAccountName, getStartTime and matching setters
         * for these fields.
         */
        private Long id;
        private String userName;
        private String accountName;
        /**开始时间*/
        private DateVo startTime;
    }

    @Getter
    @Setter
    public class ActivitiModel implements Serializable{
        private String name;
        /**
         * assigneeIdList and assigneeNameList are separate lists; nothing keeps them the same
         * length or in matching order.
         */
        private List<String> assigneeIdList;
        private List<String> assigneeNameList;
    }
}

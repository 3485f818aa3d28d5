/*
 * Holds one node of a case-cause tree: plain fields plus a children list of the same type, so a
 * full tree nests through getChildren, and equals is the only method with logic.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class CaseCauseVo implements Serializable {

    private Long category;

    /**
     * Child nodes of the same type; null means no list was set, and depth is bounded only by the
     * data.
     */
    private List<CaseCauseVo> children;

    private Long code;

    private Long id;

    /**
     * Boolean wrapper, so null stays distinct from false; getDisabled and setDisabled expose it as
     * the bean property disabled.
     */
    private Boolean isDisabled;

    private int level;

    private Long levelCode;

    private String name;

    private Long parentCode;

    /**
     * Compares ids only, via Objects.equals: nodes with id 5 but different names are equal, and so
     * are two nodes whose ids are both null.
     */
    public boolean equals(Object o){
        return Objects.equals(this.getId(), ((CaseCauseVo) o).getId());
    }

    public Long getCategory() {
        return category;
    }

    public List<CaseCauseVo> getChildren() {
        return children;
    }

    public Long getCode() {
        return code;
    }

    public Boolean getDisabled() {
        return isDisabled;
    }

    public Long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public Long getLevelCode() {
        return levelCode;
    }

    public String getName() {
        return name;
    }

    public Long getParentCode() {
        return parentCode;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public void setChildren(List<CaseCauseVo> children) {
        this.children = children;
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setDisabled(Boolean disabled) {
        isDisabled = disabled;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelCode(Long levelCode) {
        this.levelCode = levelCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCode(Long parentCode) {
        this.parentCode = parentCode;
    }
}

/*
 * Wraps a flat list of RediationType entries; the outer class holds nothing but that list and its
 * two accessors. Each RediationType is a plain record of code, name, display flags, icons, the
 * level, lft and rgt ints and spare values, and no method reads or checks them beyond returning
 * what was set.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 结案转审批类型VO
 */
public class CaseCloseTypeVo implements Serializable {

    /**
     * Null until setRediationTypeList is called; the setter keeps the caller's list reference
     * rather than a copy.
     */
    private List<RediationType> rediationTypeList;

    public List<RediationType> getRediationTypeList() {
        return rediationTypeList;
    }

    public void setRediationTypeList(List<RediationType> rediationTypeList) {
        this.rediationTypeList = rediationTypeList;
    }

    /**
     * Inner class that is not static, so it needs an enclosing CaseCloseTypeVo instance. Like
     * the enclosing VO, it implements Serializable.
     */
    public class RediationType implements Serializable {

        /**
         * The field set matches CaseCheckInTypeVo.LevelParam field for field, yet the types are
         * unrelated, so a value of one cannot stand in for the other.
         */
        private String code;

        /**
         * Boolean wrappers here and on isLeaf keep null apart from false; the accessors getDisplay
         * and getLeaf give the bean properties display and leaf.
         */
        private Boolean isDisplay;

        private String icon1;

        private String icon2;

        private Long id;

        private Boolean isLeaf;

        /**
         * level, lft and rgt are primitive ints that read 0 until set, so a missing value looks
         * like 0.
         */
        private int level;

        private int lft;

        private Boolean manageable;

        private String name;

        private String note;

        /**
         * Integer wrapper, so an entry without an ordinal keeps null rather than 0.
         */
        private Integer ordinal;

        private int rgt;

        private String spare;

        /**
         * Long wrapper that may be null; the class does not check it against the id of another
         * entry.
         */
        private Long superId;

        /**
         * val1, val2 and spare are free strings; no method here parses them.
         */
        private String val1;

        private String val2;

        public String getCode() {
            return code;
        }

        public Boolean getDisplay() {
            return isDisplay;
        }

        public String getIcon1() {
            return icon1;
        }

        public String getIcon2() {
            return icon2;
        }

        public Long getId() {
            return id;
        }

        public Boolean getLeaf() {
            return isLeaf;
        }

        public int getLevel() {
            return level;
        }

        public int getLft() {
            return lft;
        }

        public Boolean getManageable() {
            return manageable;
        }

        public String getName() {
            return name;
        }

        public String getNote() {
            return note;
        }

        public Integer getOrdinal() {
            return ordinal;
        }

        public int getRgt() {
            return rgt;
        }

        public String getSpare() {
            return spare;
        }

        public Long getSuperId() {
            return superId;
        }

        public String getVal1() {
            return val1;
        }

        public String getVal2() {
            return val2;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setDisplay(Boolean display) {
            isDisplay = display;
        }

        public void setIcon1(String icon1) {
            this.icon1 = icon1;
        }

        public void setIcon2(String icon2) {
            this.icon2 = icon2;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setLeaf(Boolean leaf) {
            isLeaf = leaf;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLft(int lft) {
            this.lft = lft;
        }

        public void setManageable(Boolean manageable) {
            this.manageable = manageable;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public void setOrdinal(Integer ordinal) {
            this.ordinal = ordinal;
        }

        public void setRgt(int rgt) {
            this.rgt = rgt;
        }

        public void setSpare(String spare) {
            this.spare = spare;
        }

        public void setSuperId(Long superId) {
            this.superId = superId;
        }

        public void setVal1(String val1) {
            this.val1 = val1;
        }

        public void setVal2(String val2) {
            this.val2 = val2;
        }
    }
}

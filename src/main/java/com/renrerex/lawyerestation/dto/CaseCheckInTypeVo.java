/*
 * Describes one case check-in type as a nested structure: the type carries an id, a name and a
 * hasLevel flag, a list of LevelParam entries and one PreSelect block, which in turn lists
 * PreSelectItem options. All three nested types are inner classes, so each of their instances is
 * bound to an enclosing CaseCheckInTypeVo and is created as outer.new PreSelect() and so on. Every
 * method is a plain getter or setter; no member checks or links the values it stores.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 案件登记VO
 */
public class CaseCheckInTypeVo implements Serializable {

    private Long id;

    /**
     * The setter stores the caller's list reference as is, so later changes to that list show
     * through getLevelParam.
     */
    private List<LevelParam> levelParam;

    /**
     * Primitive, so it reads false until set; isHasLevel and setHasLevel expose it as the bean
     * property hasLevel.
     */
    private boolean hasLevel;

    private String name;

    private PreSelect preSelect;

    public Long getId() {
        return id;
    }

    public List<LevelParam> getLevelParam() {
        return levelParam;
    }

    public String getName() {
        return name;
    }

    public PreSelect getPreSelect() {
        return preSelect;
    }

    public boolean isHasLevel() {
        return hasLevel;
    }

    public void setHasLevel(boolean hasLevel) {
        this.hasLevel = hasLevel;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLevelParam(List<LevelParam> levelParam) {
        this.levelParam = levelParam;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreSelect(PreSelect preSelect) {
        this.preSelect = preSelect;
    }

    /**
     * Groups a key, a title, an int named multiple and the options held in array.
     */
    public class PreSelect implements Serializable{

        private List<PreSelectItem> array;

        private String key;

        /**
         * Primitive int, so it reads 0 when never set; the class places no range on it.
         */
        private int multiple;

        private String title;

        public List<PreSelectItem> getArray() {
            return array;
        }

        public String getKey() {
            return key;
        }

        public int getMultiple() {
            return multiple;
        }

        public String getTitle() {
            return title;
        }

        public void setArray(List<PreSelectItem> array) {
            this.array = array;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setMultiple(int multiple) {
            this.multiple = multiple;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One option of a PreSelect; unlike the outer type, its id is a String, not a Long.
     */
    public class PreSelectItem implements Serializable{

        /**
         * Same name as the outer hasLevel flag but a separate field; setting one never changes the
         * other.
         */
        private boolean hasLevel;

        private String id;

        private String name;

        private String value;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public boolean isHasLevel() {
            return hasLevel;
        }

        public void setHasLevel(boolean hasLevel) {
            this.hasLevel = hasLevel;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Entry of levelParam; the same field set recurs as CaseCloseTypeVo.RediationType and in
     * CaseDealResultVo, but these are separate types, so values must be copied field by field
     * between them.
     */
    public class LevelParam implements Serializable{

        private String code;

        /**
         * Boolean wrappers here and on isLeaf keep null apart from false; their accessors drop the
         * is prefix, giving bean properties display and leaf.
         */
        private Boolean isDisplay;

        private String icon1;

        private String icon2;

        private Long id;

        private Boolean isLeaf;

        /**
         * level, lft and rgt are primitive ints that default to 0, so an unset value cannot be
         * told from a real 0.
         */
        private int level;

        private int lft;

        private Boolean manageable;

        private String name;

        private String note;

        /**
         * Integer wrapper, unlike level, lft and rgt, so it can stay null when no ordinal was
         * given.
         */
        private Integer ordinal;

        private int rgt;

        private String spare;

        /**
         * Long wrapper that may be null; nothing here checks that it matches the id of another
         * entry.
         */
        private Long superId;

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

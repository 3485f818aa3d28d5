/*
 * Row model for the profile page: every field is fixed at construction except value, which
 * setValue replaces.
 */
package com.renrerex.lawyerestation.main.usercenter.profile.child;

/**
 * 资料页的一行：标题、编辑方式（type，如 input、input_phone、selector_gender）、
 * 对应的资料字段 key、当前值，以及值为空时显示的提示。
 */
public class ProfileItem {

    private final String id;
    private final String title;
    private final String type;
    private final String key;
    private String value;
    private final String hint;

    public ProfileItem(String id, String title, String type, String key) {
        // The short form starts with an empty value and an empty hint rather than null, so callers
        // reading them get empty strings.
        this(id, title, type, key, "", "");
    }

    /**
     * Nothing is checked here; null arguments are stored as given.
     */
    public ProfileItem(String id, String title, String type, String key, String value, String hint) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.key = key;
        this.value = value;
        this.hint = hint;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHint() {
        return hint;
    }
}

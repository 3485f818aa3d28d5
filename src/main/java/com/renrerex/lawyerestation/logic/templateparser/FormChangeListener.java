/*
 * Adapter that routes the three TemplateValueListener calls to hooks that do nothing by default,
 * so a page overrides only the hooks it needs.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import org.json.JSONObject;

/**
 * TemplateValueListener 的适配类，页面只覆写需要的钩子：
 * 值改变 → onFormChanged、onChanged（同一时机，先后调用）；值确定 → onChangedReload；
 * 打开编辑对话框前的检查 → onCustomCheck。
 */
public abstract class FormChangeListener implements TemplateValueListener {

    @Override
    public void onValueChanged(String type, String key, JSONObject field) {
        // Subclasses using both hooks can rely on onFormChanged seeing each change before
        // onChanged does.
        onFormChanged(type, key, field);
        onChanged(type, key, field);
    }

    @Override
    public void onValueCommitted(String type, String key, JSONObject field) {
        onChangedReload(type, key, field);
    }

    @Override
    public Object queryValue(String type, String key, JSONObject field) {
        // Hands the pre-open query to onCustomCheck and returns its result unchanged.
        return onCustomCheck(type, key, field);
    }

    public void onFormChanged(String type, String key, JSONObject field) {
    }

    public void onChanged(String type, String key, JSONObject field) {
    }

    /**
     * 值确定后调用，用于需要重新向服务器请求的变化
     */
    public void onChangedReload(String type, String key, JSONObject field) {
    }

    /**
     * 默认检查通过：返回 Boolean.TRUE，不提供数值
     */
    public Object onCustomCheck(String type, String key, JSONObject field) {
        return Boolean.TRUE;
    }
}

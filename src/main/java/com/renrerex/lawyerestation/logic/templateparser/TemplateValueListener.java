package com.renrerex.lawyerestation.logic.templateparser;

import org.json.JSONObject;

/**
 * 模板表单字段的值变化回调。type 为字段类型，key 为字段 key，field 为字段的 JSON（其中 value 已是新值）。
 */
public interface TemplateValueListener {

    /**
     * 值改变时调用（输入框每次编辑都会调用）
     */
    void onValueChanged(String type, String key, JSONObject field);

    /**
     * 值确定后调用（选择完成，或输入框失去焦点）
     */
    void onValueCommitted(String type, String key, JSONObject field);

    /**
     * 打开字段的编辑对话框前询问页面：Boolean.FALSE 表示不允许打开，Number 为交给对话框的数值（如费用分配的总额）
     */
    Object queryValue(String type, String key, JSONObject field);
}

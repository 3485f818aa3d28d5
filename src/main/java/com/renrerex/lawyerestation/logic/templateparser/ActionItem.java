/*
 * Models one button under a template form: a title, a background resource and either a click
 * listener or a submit path with optional extra parameters, chosen by which constructor is used. A
 * form callback may be attached to receive the reply data. A delete callback, once set, becomes
 * the confirm action that getConfirmAction hands out.
 */
package com.renrerex.lawyerestation.logic.templateparser;

import android.view.View;

import androidx.annotation.DrawableRes;

import com.renrerex.lawyerestation.R;

import java.util.Map;

/**
 * 模板表单底部的一个按钮。
 * 两种用法：带自己的点击处理；或带提交地址（和附加参数），由模板对话框收集表单值后提交，
 * 提交成功的返回交给 FormCallback。设置了 DeleteCallback 的按钮提交前先让用户确认。
 */
public class ActionItem {

    /**
     * 提交成功后回调，参数为服务器返回的 data
     */
    public interface FormCallback {
        void submitComplate(String data);
    }

    /**
     * 确认结果：true 继续提交，false 放弃
     */
    public interface ConfirmCallback {
        void onConfirmResult(boolean success);
    }

    /**
     * 删除类按钮被点击时询问用户，用户的选择交给 ConfirmCallback
     */
    public interface DeleteCallback {
        void onDeleteClick(ConfirmCallback confirmCallback);
    }

    /**
     * 提交前的确认步骤，结果交给 ConfirmCallback
     */
    public interface ConfirmAction {
        void confirm(ConfirmCallback callback);
    }

    private final String title;
    private View.OnClickListener clickListener;
    private String submitUrl;
    private Map<String, Object> extraParams;
    /**
     * Starts as the theme color; setIconRes overwrites it with a drawable id, so the field holds
     * either kind of resource.
     */
    private int backgroundResId = R.color.main_theme;
    private FormCallback formCallback;
    private ConfirmAction confirmAction;

    /**
     * Listener mode: submitUrl and extraParams stay null.
     */
    public ActionItem(String title, View.OnClickListener clickListener) {
        this.title = title;
        this.clickListener = clickListener;
    }

    /**
     * @param submitUrl   提交的接口路径
     * @param extraParams 随表单值一起提交的参数，可为 null
     */
    public ActionItem(String title, String submitUrl, Map<String, Object> extraParams) {
        this.title = title;
        this.submitUrl = submitUrl;
        this.extraParams = extraParams;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getOnClickListener() {
        return clickListener;
    }

    /**
     * Same field as getOnClickListener; the two getters are interchangeable.
     */
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Works on either kind of item, so a submit item can also carry a listener.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 按钮背景：默认主题色，setIconRes 后为该图片
     */
    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.backgroundResId = iconRes;
    }

    public String getSubmitUrl() {
        return submitUrl;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public void setFormCallback(FormCallback formCallback) {
        this.formCallback = formCallback;
    }

    /**
     * Returns the form callback despite its name; null until setFormCallback is called.
     */
    public FormCallback getSubmitListener() {
        return formCallback;
    }

    /**
     * 提交前的确认步骤；没有设置 DeleteCallback 时为 null（直接提交）
     */
    public ConfirmAction getConfirmAction() {
        return confirmAction;
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        // Adapts the delete callback to ConfirmAction through a method reference, since both take
        // a ConfirmCallback; passing null clears any earlier confirm step.
        this.confirmAction = deleteCallback == null ? null : deleteCallback::onDeleteClick;
    }
}

/*
 * Tab pages supply their tab title and a reload entry point.
 */
package com.renrerex.lawyerestation.main.base.fragment;

/**
 * 标签页里的一页（按菜单配置反射创建的列表页）：标签标题和刷新方式
 */
public interface TabFragment {
    String getTitle();
    void reloadData();
}

/*
 * Implements TextWatcher with all three callbacks empty, so a subclass overrides only the ones it
 * needs; the framework calls them before, during and after each change to the watched text.
 */
package com.renrerex.lawyerestation.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 三个回调都为空实现的 TextWatcher，使用时只覆写需要的方法。
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

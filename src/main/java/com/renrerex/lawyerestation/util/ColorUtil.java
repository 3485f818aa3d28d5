package com.renrerex.lawyerestation.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 颜色资源读取。
 */
public class ColorUtil {

    private ColorUtil() {
    }

    /**
     * 按资源 id 取颜色值（随主题）。
     */
    public static int getColor(Context context, @ColorRes int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}

package com.renrerex.lawyerestation.util;

import android.content.Context;

import androidx.annotation.RawRes;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * 尺寸换算，以及手机号/密码格式校验和 raw 资源读取。
 */
public class DensityUtil {

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 密码：8-20 位，同时包含大写字母、小写字母和数字，不含空白 */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d)\\S{8,20}$");

    private DensityUtil() {
    }

    /** dp → px（四舍五入） */
    public static int dp2px(Context context, double dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    /**
     * 以 UTF-8 文本读出 raw 资源（菜单、表单等 JSON 配置）。
     */
    public static String readRawText(Context context, @RawRes int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            return new String(FileUtils.readAllBytes(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("无法读取资源 " + rawId, e);
        }
    }
}

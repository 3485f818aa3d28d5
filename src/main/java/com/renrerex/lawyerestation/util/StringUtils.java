/*
 * Null-tolerant string checks: "blank" means null, empty or whitespace only, "empty" means null or
 * zero length, each "not" method negates its partner, and nullToEmpty maps null to "".
 */
package com.renrerex.lawyerestation.util;

/**
 * 字符串判断工具（commons-lang 风格）。
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * null、空串或只含空白字符时为 true。
     */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        // Uses Character.isWhitespace, so " \t\n" counts as blank, but a non-breaking space is not
        // Java whitespace and counts as content.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /**
     * null 或长度为 0 时为 true。
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * null 变为空串，其他原样返回。
     */
    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}

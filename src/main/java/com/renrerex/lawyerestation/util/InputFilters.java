/*
 * Provides factories for EditText input filters. One strips whitespace, one caps length through
 * the platform LengthFilter, and three build NumberRangeFilter with an infinite bound on any open
 * side. The framework consults each filter on every edit; a null return accepts the edit, and any
 * other value replaces the inserted text.
 */
package com.renrerex.lawyerestation.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤器。
 */
public class InputFilters {

    private InputFilters() {
    }

    /** 去掉输入中的空白字符 */
    public static InputFilter noSpaceFilter() {
        // The builder is created only at the first whitespace character, seeded with the
        // characters before it, and null is returned when none is found; for example "a b" becomes
        // "ab".
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isWhitespace(c)) {
                    if (sb == null) {
                        sb = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (sb != null) {
                    sb.append(c);
                }
            }
            return sb == null ? null : sb.toString();
        };
    }

    /** 最多 max 个字符 */
    public static InputFilter lengthFilter(int max) {
        return new InputFilter.LengthFilter(max);
    }

    /** 数字输入，不小于 min */
    public static InputFilter minValueFilter(double min) {
        return new NumberRangeFilter(min, Double.POSITIVE_INFINITY);
    }

    /** 数字输入，不大于 max */
    public static InputFilter maxValueFilter(double max) {
        return new NumberRangeFilter(Double.NEGATIVE_INFINITY, max);
    }

    /** 数字输入，在 [min, max] 内 */
    public static InputFilter rangeFilter(double min, double max) {
        return new NumberRangeFilter(min, max);
    }

    /**
     * 拒绝使结果不是数字或超出范围的输入。小于下限、但还可能继续输入到下限以上的中间结果（如下限 10 时的 "1"）
     * 允许保留。
     */
    private static class NumberRangeFilter implements InputFilter {
        private final double min;
        private final double max;

        NumberRangeFilter(double min, double max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Reconstructs the text as it would read after the edit: dest before the replaced
            // range, then the new text, then the rest of dest; for example inserting "5" at
            // position 1 of "12" gives "152".
            String result = new StringBuilder()
                    .append(dest, 0, dstart)
                    .append(source, start, end)
                    .append(dest, dend, dest.length())
                    .toString();
            // Empty text and a lone "." are accepted as intermediate states; Double.parseDouble
            // would reject ".".
            if (result.isEmpty() || result.equals(".")) {
                return null;
            }
            if (result.equals("-")) {
                // A lone minus sign is kept only when the range allows negative numbers.
                return min < 0 ? null : "";
            }
            double value;
            try {
                value = Double.parseDouble(result);
            } catch (NumberFormatException e) {
                // Returning "" drops the inserted text, so the field keeps its previous contents.
                return "";
            }
            if (value > max) {
                return "";
            }
            // For example, with the range [10, 100], "5" is kept because typing on can give "50",
            // while "150" has already been rejected by the max check.
            if (value < min) {
                // 负数再输入只会更小；非负数在下限为正时还可能输入到下限以上
                boolean canGrow = value >= 0 && min > 0;
                return canGrow ? null : "";
            }
            return null;
        }
    }
}

package com.renrerex.lawyerestation.util;

import com.renrerex.lawyerestation.dto.DateVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把服务器的日期对象（DateVo）格式化成文字。
 */
public class DateFormatter {

    /** 默认格式 */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd";

    /** 按 yyyy-MM-dd 格式化；date 为 null 时为空串 */
    public String formatDate(DateVo date) {
        return formatDateWithPattern(date, DEFAULT_PATTERN);
    }

    /** 按给定格式（如 "yyyy-MM-dd HH:mm:ss"）格式化；date 为 null 时为空串 */
    public String formatDateWithPattern(DateVo date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(date.getTime()));
    }
}

package com.renrerex.lawyerestation.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期换算与比较。
 */
public class DateUtil {

    private DateUtil() {
    }

    /** 毫秒时间戳 → Calendar（默认时区） */
    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** 两个时间戳是否在同一天 */
    public static boolean sameDay(long a, long b) {
        return sameDay(toCalendar(a), toCalendar(b));
    }

    /** 两个日历是否在同一天 */
    public static boolean sameDay(Calendar a, Calendar b) {
        if (a == null || b == null) {
            return false;
        }
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 按格式解析日期文本；无法解析时为 null。
     */
    public static Date parse(String text, String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}

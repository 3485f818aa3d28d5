/*
 * Serializable wrapper for a server date given as a millisecond timestamp, readable and settable.
 */
package com.renrerex.lawyerestation.dto;

import java.io.Serializable;

/**
 * 服务器返回的日期对象，time 为毫秒时间戳。
 */
public class DateVo implements Serializable {

    private long time;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

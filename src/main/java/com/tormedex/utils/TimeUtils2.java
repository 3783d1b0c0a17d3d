/*
 * Formats the current local time with a caller-given SimpleDateFormat pattern, using Chinese
 * locale names.
 */
package com.tormedex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按格式取当前日期
 */
public class TimeUtils2 {

    public static String formatCurrentDate(String pattern) {
        // An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}

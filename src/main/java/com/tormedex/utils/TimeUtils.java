/*
 * Formats the current local time as year-month-day and 24-hour hours:minutes:seconds.
 */
package com.tormedex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间
 */
public class TimeUtils {

    /**
     * @return 当前时间，如 2016-05-01 08:30:00
     */
    public static String getCurrentTime() {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}

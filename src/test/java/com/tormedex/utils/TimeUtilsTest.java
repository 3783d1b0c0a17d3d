/*
 * Checks two time formatters: TimeUtils.getCurrentTime gives the current moment as date and
 * seconds text, and TimeUtils2.formatCurrentDate applies the pattern it is given.
 */
package com.tormedex.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtilsTest {

    @Test
    public void currentTimeIsDateAndSecondsNow() throws Exception {
        // The formatted time holds whole seconds only, so the lower bound is cut down to the
        // second (12345 ms becomes 12000); otherwise a result taken in the same second could fall
        // below it.
        long before = System.currentTimeMillis() / 1000 * 1000;
        String now = TimeUtils.getCurrentTime();
        long after = System.currentTimeMillis();
        assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        long parsed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(now).getTime();
        assertTrue(parsed >= before && parsed <= after);
    }

    @Test
    public void currentDateTakesThePattern() {
        assertTrue(TimeUtils2.formatCurrentDate("yyyy年MM").matches("\\d{4}年\\d{2}"));
    }
}

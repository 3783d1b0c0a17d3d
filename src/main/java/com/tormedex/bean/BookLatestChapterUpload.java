/*
 * Keeps, per book id, the earliest time the server should next be asked for new chapters, in one
 * static map shared by every caller. nextCheckTimeSet records a check and nextCheckTimeGet reads
 * that deadline back.
 */
package com.tormedex.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 连载书最新章节检查的时间：非 wifi 时到了下次检查的时间才再问服务器
 */
public class BookLatestChapterUpload {

    /** 两次检查之间的间隔 */
    public static final long CHECK_INTERVAL = 2 * 60 * 60 * 1000L;

    /**
     * Held in memory only and keyed by book id; both methods are synchronized on the class because
     * the map is not thread-safe.
     */
    private static final Map<String, Long> nextCheckTimes = new HashMap<String, Long>();

    public static synchronized long nextCheckTimeGet(String bookId) {
        Long time = nextCheckTimes.get(bookId);
        // A book never set returns 0, so a caller comparing with the current time sees its check
        // as already due.
        return time == null ? 0 : time;
    }

    /** 记下这次检查，下次检查在一个间隔之后 */
    public static synchronized void nextCheckTimeSet(String bookId, long checkedAt) {
        nextCheckTimes.put(bookId, checkedAt + CHECK_INTERVAL);
    }
}

/*
 * Prefixes reading-event messages with a fixed tag and writes them to LogUtil's debug log.
 */
package com.tormedex.r.e;

import com.tormedex.utils.LogUtil;

/** 阅读过程的日志 */
public class ReaderTracker {
    public static void track(String msg) {
        LogUtil.d("ReaderTracker: " + msg);
    }
}

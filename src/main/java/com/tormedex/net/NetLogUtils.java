/*
 * Prefixes network log lines and remembers the last HTTP status NetApi received.
 */
package com.tormedex.net;

import com.tormedex.utils.LogUtil;

/**
 * 联网日志；记下最近一次回复的 HTTP 状态
 */
public class NetLogUtils {

    /**
     * Volatile because NetApi writes it on worker threads; it is 0 until a reply arrives.
     */
    private static volatile int htmlStatus;

    public static void log(String msg) {
        LogUtil.d("net: " + msg);
    }

    static void setHtmlStatus(int status) {
        htmlStatus = status;
    }

    public static int getHtmlStatus() {
        return htmlStatus;
    }
}

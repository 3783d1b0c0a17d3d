package com.tormedex.utils;

/**
 * 页面统计，通过 LogUtil 记录
 */
public class PageStatistics {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}

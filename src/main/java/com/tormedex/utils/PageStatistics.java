/*
 * Turns page lifecycle and event calls into info-level lines through LogUtil, prefixed with the
 * caller's class name. It has its own debug switch, so a line appears only when both this switch
 * and LogUtil's are on. Error reports also log the throwable through LogUtil.logException, which
 * checks LogUtil's switch alone. The page and event aliases forward to onResume, onPause or the
 * onEvent taking a label and count.
 */
package com.tormedex.utils;

import android.content.Context;

import java.util.Map;

/**
 * 页面统计，通过 LogUtil 记录
 */
public class PageStatistics {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    private static void record(Context context, String what) {
        if (debugMode) {
            // A null context is allowed and leaves the class name empty, giving for example
            // "PageStatistics:  resume" with two spaces.
            LogUtil.info("PageStatistics: " + (context == null ? "" : context.getClass().getSimpleName()) + " " + what);
        }
    }

    public static void onResume(Context context) {
        record(context, "resume");
    }

    public static void onPause(Context context) {
        record(context, "pause");
    }

    public static void onPageResume(Context context) {
        onResume(context);
    }

    public static void onPagePause(Context context) {
        onPause(context);
    }

    public static void onPageStart(Context context, String page) {
        record(context, "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        record(context, "page end " + page);
    }

    public static void onPageShow(Context context, String page) {
        record(context, "page show " + page);
    }

    public static void onEvent(Context context, String eventId) {
        record(context, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
        record(context, "event " + eventId + " " + label + " " + count);
    }

    public static void onEvent(Context context, String eventId, Map map, int value) {
        // The map is rendered by its own toString; a null map prints as "null".
        record(context, "event " + eventId + " " + map + " " + value);
    }

    public static void onEventValue(Context context, String eventId, String label, int count) {
        onEvent(context, eventId, label, count);
    }

    public static void onEventWithLabel(Context context, String eventId, String label, int count) {
        onEvent(context, eventId, label, count);
    }

    public static void logEvent(Context context, String eventId, String label, int count) {
        onEvent(context, eventId, label, count);
    }

    public static void reportError(Context context, Throwable t) {
        // The throwable's toString goes into the statistics line, while its stack trace is logged
        // separately whatever this class's switch says.
        record(context, "error " + t);
        LogUtil.logException(t);
    }
}

/*
 * Writes messages through android.util.Log only while a process-wide debug switch is on; until
 * setDebugMode(true) is called nothing is logged. The many alias methods funnel into a few writers
 * per level (d, debug with a tag, info, logInfoFormat, error, logException), which use the fixed
 * tag unless a tag is passed in.
 */
package com.tormedex.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 应用日志，调试模式下才输出
 */
public class LogUtil {

    private static final String TAG = "tormedex";

    /**
     * Starts false, so logging stays off until a caller turns it on.
     */
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String msg) {
        if (debugMode) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        d(msg);
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String msg) {
        d(msg);
    }

    public static void logDebug(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String msg) {
        d(msg);
    }

    public static void info(String msg) {
        if (debugMode) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void logInfoFormat(String format, Object... args) {
        if (debugMode) {
            // Formatting happens only inside the check, so with debugging off the format string is
            // never parsed.
            Log.i(TAG, String.format(format, args));
        }
    }

    public static void error(String msg) {
        if (debugMode) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void e(Throwable t) {
        logException(t);
    }

    public static void logException(Throwable t) {
        if (debugMode) {
            // The throwable's toString is the message, and the throwable itself is passed so Log
            // appends its stack trace.
            Log.e(TAG, String.valueOf(t), t);
        }
    }

    public static void printStackTrace(Throwable t) {
        logException(t);
    }

    /**
     * 记下异常，并返回它的堆栈文字
     */
    public static String printException(Throwable t) {
        // Null returns an empty string without logging; otherwise the whole stack trace is
        // captured into a string, logged at error level if debugging is on, and returned either
        // way.
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        String text = sw.toString();
        error(text);
        return text;
    }
}

package com.tormedex.utils;

import android.util.Log;

/**
 * 应用日志，调试模式下才输出
 */
public class LogUtil {

    private static final String TAG = "tormedex";

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void d(String msg) {
        if (debugMode) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}

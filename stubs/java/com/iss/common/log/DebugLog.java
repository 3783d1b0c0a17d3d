/*
 * Stand-in for the in-house library's debug logger (com.iss.common.log.DebugLog).
 * Only the members the app calls; it logs through android.util.Log while enabled.
 */
package com.iss.common.log;

import android.util.Log;

public class DebugLog {

    private static boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

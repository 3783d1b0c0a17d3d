/*
 * Stand-in for the in-house library's debug logger (com.iss.common.log.DebugLog).
 * Only the members the app calls: the switch that com.iss.log.Logger follows.
 */
package com.iss.common.log;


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
}

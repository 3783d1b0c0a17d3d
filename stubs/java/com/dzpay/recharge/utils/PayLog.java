/*
 * Stand-in for the pay SDK's logger (com.dzpay.recharge.utils.PayLog): the SDK can't be had.
 * Only the members the app calls; it logs through android.util.Log while debug mode is on.
 */
package com.dzpay.recharge.utils;

import android.util.Log;

public class PayLog {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String msg) {
        if (debugMode) {
            Log.d("dzpay", String.valueOf(msg));
        }
    }
}

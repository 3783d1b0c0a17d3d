/*
 * Stand-in for the in-house library's logger (com.iss.log.Logger).
 * Only the member the app calls; it logs through android.util.Log while DebugLog is enabled.
 */
package com.iss.log;

import android.util.Log;

import com.iss.common.log.DebugLog;

public class Logger {

    public static void d(String tag, String msg) {
        if (DebugLog.isEnabled()) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}

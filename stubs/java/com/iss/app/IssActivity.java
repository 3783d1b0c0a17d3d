/*
 * Stand-in for the in-house library's activity helper (com.iss.app.IssActivity).
 * Only the member the app calls: the transition played right after startActivity.
 */
package com.iss.app;

import android.app.Activity;

public class IssActivity {

    public static void showActivity(Activity activity) {
        if (activity != null) {
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}

/*
 * Shows a one-button message dialog, skipped when the activity is finishing so no window is
 * attached to a closing activity.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 提示对话框：一段提示和“确定”按钮
 */
public class TipDialog {

    public static void show(Activity activity, String tip) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setMessage(tip).setPositiveButton(android.R.string.ok, null).show();
    }
}

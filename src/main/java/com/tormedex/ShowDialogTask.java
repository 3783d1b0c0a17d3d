/*
 * Runnable that shows the main screen's loading dialog immediately with the standard loading text.
 */
package com.tormedex;

import com.tormedex.ak440622831.R;

/**
 * 在主线程显示主界面的等待框
 */
class ShowDialogTask implements Runnable {
    final MainSlideActivity activity;

    ShowDialogTask(MainSlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Nothing happens without a dialog or while the activity is finishing.
        if (null == activity.dialogLoading || activity.isFinishing()) {
            return;
        }
        // A zero delay clears any earlier delay so the dialog is not held back.
        activity.dialogLoading.setShowDelay(0L);
        activity.dialogLoading.setMessage(activity.getString(R.string.loadContent));
        // The text is replaced even when the dialog is already up; show is called only when it is
        // hidden.
        if (!activity.dialogLoading.isShowing()) {
            activity.dialogLoading.show();
        }
    }
}

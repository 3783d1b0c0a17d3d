/*
 * Runnable that carries one message. run sets it with zero delay on the activity's loading dialog
 * and shows the dialog if hidden; a null dialog means nothing happens.
 */
package com.tormedex;

/**
 * 显示带提示文字的等待框（主线程）
 */
class ShowTextDialogTask implements Runnable {
    final AbsLoadActivity activity;
    final CharSequence msg;

    ShowTextDialogTask(AbsLoadActivity activity, CharSequence msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (null != activity.dialogLoading) {
            activity.dialogLoading.setShowDelay(0L);
            // Replaces the text even when the dialog is already up, so a second task just changes
            // the message.
            activity.dialogLoading.setMessage(msg);
            if (!activity.dialogLoading.isShowing()) {
                activity.dialogLoading.show();
            }
        }
    }
}

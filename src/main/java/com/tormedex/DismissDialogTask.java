package com.tormedex;

/**
 * 关闭等待框（主线程），并丢掉预加载章节的回调
 */
class DismissDialogTask implements Runnable {
    final AbsLoadActivity activity;

    DismissDialogTask(AbsLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // also drops a delayed show (showDialogLight) that isShowing does not report yet
        if (null != activity.dialogLoading) {
            activity.dialogLoading.dismiss();
        }
        // Runs even when there is no dialog, so pending chapter callbacks are dropped either way.
        activity.doDissMissDialog();
    }
}

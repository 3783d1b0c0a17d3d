/*
 * Runnable that dismisses the dialog if one exists, then calls doDissMissDialog in every case,
 * even when dialogLoading is null.
 */
package com.tormedex;

/**
 * 关闭主界面的等待框（主线程），并丢掉预加载章节的回调
 */
class DismissTask implements Runnable {
    final MainSlideActivity activity;

    DismissTask(MainSlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null != activity.dialogLoading) {
            activity.dialogLoading.dismiss();
        }
        activity.doDissMissDialog();
    }
}

/*
 * Cancel listener for the main screen's loading dialog, bound to one MainSlideActivity; cancelling
 * simply delegates to its doDissMissDialog.
 */
package com.tormedex;

import android.content.DialogInterface;

/**
 * 主界面的等待框被取消：丢掉预加载章节的回调，取消的加载不再打开阅读器
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MainSlideActivity activity;

    DialogCancelListener(MainSlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.doDissMissDialog();
    }
}

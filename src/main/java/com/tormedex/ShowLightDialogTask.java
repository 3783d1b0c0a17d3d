/*
 * Runnable for a delayed loading dialog, bound to one AbsLoadActivity.
 */
package com.tormedex;

import com.tormedex.ak440622831.R;

/**
 * 轻量等待框：延迟一会儿才显示，很快结束的加载不闪出对话框
 */
class ShowLightDialogTask implements Runnable {
    /**
     * Delay handed to setShowDelay for light shows.
     */
    static final long LIGHT_DELAY = 500L;
    final AbsLoadActivity activity;

    ShowLightDialogTask(AbsLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A dialog that is missing or already showing is left untouched, keeping its current text
        // and delay.
        if (null != activity.dialogLoading && !activity.dialogLoading.isShowing()) {
            activity.dialogLoading.setShowDelay(LIGHT_DELAY);
            activity.dialogLoading.setMessage(activity.getString(R.string.loadContent));
            activity.dialogLoading.show();
        }
    }
}

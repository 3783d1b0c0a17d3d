package com.tormedex;

import com.tormedex.ak440622831.R;

class ShowLoadingTask implements Runnable {
    final AbsLoadActivity activity;

    ShowLoadingTask(AbsLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A delay of zero shows the dialog at once. A dialog cleared in onDestroy is left alone.
        if (null == activity.dialogLoading) {
            return;
        }
        activity.dialogLoading.setShowDelay(0L);
        activity.dialogLoading
                .setMessage(activity.getString(R.string.loadContent));
        if (null != activity.dialogLoading && !activity.dialogLoading.isShowing()) {
            activity.dialogLoading.show();
        }
    }
}

package com.tormedex;

import com.tormedex.ak440622831.R;

class ShowLoadingTask implements Runnable {
    final AbsLoadActivity activity;

    ShowLoadingTask(AbsLoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A delay of zero shows the dialog at once. The dialog is used here before the null check
        // below, so a dialog cleared in onDestroy throws at this line.
        activity.dialogLoading.setShowDelay(0L);
        activity.dialogLoading
                .setMessage(activity.getString(R.string.loadContent));
        if (null != activity.dialogLoading && !activity.dialogLoading.isShowing()) {
            activity.dialogLoading.show();
        }
    }
}

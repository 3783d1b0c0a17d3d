/*
 * Keeps the window awake while the reader is in use and hands sleep back to the system after an
 * idle time. refreshCloseScreenTime sets FLAG_KEEP_SCREEN_ON from the saved settings and arms a
 * delayed task. Each touch-down and each onResume restart that task, and onPause cancels it. When
 * the task fires, it clears the flag and shows a ReaderSleepDialog that is created once and
 * reused.
 */
package com.tormedex.activity.reader;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tormedex.AbsLoadActivity;
import com.tormedex.utils.AppConfigManager;

/**
 * 息屏控制：按设置（5/10/15 分钟）在最后一次操作后保持屏幕常亮，到时弹出息屏提示并交还系统息屏；
 * 设置为跟随系统时不干预，自动阅读中一直常亮。
 */
public abstract class AbsScreenControlActivity extends AbsLoadActivity {

    /**
     * Indexed by the saved screen-off setting: 0 is 300000 ms, 1 is 600000 ms and 2 is 900000 ms.
     * Any other index leaves the screen to the system.
     */
    private static final long[] SCREEN_OFF_TIMES = {5 * 60 * 1000L, 10 * 60 * 1000L, 15 * 60 * 1000L};

    /**
     * Created during construction on the main thread, so the posted task and the dialog run on the
     * UI thread.
     */
    private final Handler screenHandler = new Handler();
    private ReaderSleepDialog sleepDialog;

    private final Runnable screenOffTask = new Runnable() {
        @Override
        public void run() {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The flag is cleared even while finishing, but the dialog is shown only for an
            // activity that is not finishing.
            if (!isFinishing()) {
                if (sleepDialog == null) {
                    sleepDialog = new ReaderSleepDialog(AbsScreenControlActivity.this);
                }
                if (!sleepDialog.isShowing()) {
                    sleepDialog.show();
                }
            }
        }
    };

    /**
     * 按当前的息屏设置和阅读状态重新计时
     */
    public void refreshCloseScreenTime() {
        screenHandler.removeCallbacks(screenOffTask);
        int index = AppConfigManager.getInstance(this).getScreenOffTime();
        // Read state 4 keeps the screen on with no timer at all.
        boolean autoRead = AppConfigManager.getInstance(this).getReadState() == 4;
        boolean timed = index >= 0 && index < SCREEN_OFF_TIMES.length;
        if (autoRead || timed) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // For example, index 1 while not auto-reading sets the flag and posts the task for 600000
        // ms. Index 3 clears the flag and posts nothing.
        if (!autoRead && timed) {
            screenHandler.postDelayed(screenOffTask, SCREEN_OFF_TIMES[index]);
        }
    }

    /**
     * 用户操作后从头计时
     */
    public void reStartScreenControl() {
        refreshCloseScreenTime();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN restarts the timer, so one gesture counts once; every event still goes
        // on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            reStartScreenControl();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCloseScreenTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenHandler.removeCallbacks(screenOffTask);
    }
}

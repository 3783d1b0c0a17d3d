/*
 * Countdown that keeps EnterOrderActivity.handleDeley equal to the time left. It holds the full
 * length after construction, the remaining milliseconds after each tick, and 0 when finished.
 */
package com.tormedex.pay.ui;

import android.os.CountDownTimer;

/**
 * 订购提示倒计时：剩余时间写入 handleDeley，订购结果要等提示显示完才处理
 */
class OrderCountdownTimer extends CountDownTimer {

    private final EnterOrderActivity activity;

    OrderCountdownTimer(EnterOrderActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        // Set at construction, before any tick, so the full delay is in place even if a result
        // arrives before the first tick.
        activity.handleDeley = millisInFuture;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.handleDeley = millisUntilFinished;
    }

    @Override
    public void onFinish() {
        activity.handleDeley = 0;
    }
}

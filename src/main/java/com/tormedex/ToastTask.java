/*
 * Runnable holding one text, shown as a short toast through ToastUtil with the main activity as
 * context.
 */
package com.tormedex;

import android.widget.Toast;

import com.iss.view.common.ToastUtil;

/**
 * 在主线程弹出主界面的提示
 */
class ToastTask implements Runnable {
    final MainSlideActivity activity;
    final String text;

    ToastTask(MainSlideActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        ToastUtil.showToast(activity, text, Toast.LENGTH_SHORT);
    }
}

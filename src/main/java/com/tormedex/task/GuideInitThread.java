/*
 * Starting this thread runs an empty body, so it ends at once with no effect.
 */
package com.tormedex.task;

import android.app.Activity;

/**
 * 引导页的后台初始化线程。首次启动的设置（首次启动完成、应用已初始化）由 GuideActivity 自己写入，
 * 代码没有交给这个线程别的工作
 */
public class GuideInitThread extends Thread {

    public GuideInitThread(Activity activity) {
    }

    @Override
    public void run() {
    }
}

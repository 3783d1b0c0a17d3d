/*
 * Sleeps for the given delay on the calling thread, then runs a ChapterCheckRunnable inline on
 * that same thread.
 */
package com.tormedex.service;

import com.tormedex.utils.LogUtil;

/**
 * 延迟后检查本地章节文件
 */
class DelayedTaskRunnable implements Runnable {

    final PerpareDataService service;
    final long delay;

    DelayedTaskRunnable(PerpareDataService service, long delay) {
        this.service = service;
        this.delay = delay;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            LogUtil.logException(e);
            // An interrupt cancels the check entirely rather than running it early.
            return;
        }
        new ChapterCheckRunnable(service).run();
    }
}

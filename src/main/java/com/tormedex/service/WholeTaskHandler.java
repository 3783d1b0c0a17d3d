/*
 * Implements WholeTaskListener on the service side by turning each event into a code and posting
 * it to the main thread through ChapterLoadRunnable.MAIN. There, dispatch replays it on every live
 * activity that also implements WholeTaskListener. Activities are read from
 * ActivityListenerManager when the post runs, not when the event happens.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.utils.ActivityListenerManager;

import java.util.List;

/**
 * 把整本/多章下载的事件在主线程转给当前存在的、实现了 WholeTaskListener 的界面；
 * 隐藏了进度的任务不再发进度
 */
class WholeTaskHandler implements PerpareDataService.WholeTaskListener {

    /**
     * Event codes shared by post and dispatch; a code not handled by name in dispatch is treated
     * as progress.
     */
    static final int START = 0;
    static final int FINISHED = 1;
    static final int ERROR = 2;
    static final int LOAD_FAIL = 3;
    static final int PROGRESS = 4;

    final PerpareDataService service;

    WholeTaskHandler(PerpareDataService service) {
        this.service = service;
    }

    @Override
    public void onDloadStart() {
        // START carries no message or task, so listeners only get the signal.
        post(START, null, null);
    }

    @Override
    public void onDloadFinished(LoadWholeORChaptersTaskInfo loadchaTask) {
        post(FINISHED, null, loadchaTask);
    }

    @Override
    public void onDloadError(String msg, LoadWholeORChaptersTaskInfo loadchaTask) {
        post(ERROR, msg, loadchaTask);
    }

    @Override
    public void onDloadPublicLoadFail(String msg, LoadWholeORChaptersTaskInfo loadchaTask) {
        post(LOAD_FAIL, msg, loadchaTask);
    }

    @Override
    public void onDloadPublicProgress(LoadWholeORChaptersTaskInfo loadchaTask) {
        if (!loadchaTask.isHideProgress()) {
            post(PROGRESS, null, loadchaTask);
        }
    }

    private void post(final int what, final String msg, final LoadWholeORChaptersTaskInfo task) {
        ChapterLoadRunnable.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // getActivities returns a new list, so activities destroyed during this loop do
                // not affect the iteration.
                List<Activity> activities = ActivityListenerManager.getInstance().getActivities();
                for (int i = 0; i < activities.size(); i++) {
                    if (activities.get(i) instanceof PerpareDataService.WholeTaskListener) {
                        dispatch((PerpareDataService.WholeTaskListener) activities.get(i), what, msg, task);
                    }
                }
            }
        });
    }

    static void dispatch(PerpareDataService.WholeTaskListener l, int what, String msg, LoadWholeORChaptersTaskInfo task) {
        switch (what) {
        case START:
            l.onDloadStart();
            break;
        case FINISHED:
            l.onDloadFinished(task);
            break;
        case ERROR:
            l.onDloadError(msg, task);
            break;
        case LOAD_FAIL:
            l.onDloadPublicLoadFail(msg, task);
            break;
        // Handles PROGRESS and any unlisted code.
        default:
            l.onDloadPublicProgress(task);
            break;
        }
    }
}

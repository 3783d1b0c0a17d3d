/*
 * Runs a batch download on the current thread through WholeBookLoadRunnable.downloadChapters, then
 * switches to the main thread to settle every callback registered for the start chapter. On
 * success each callback gets the chapter as reread from the database, or the passed one if no row
 * is found; on failure each gets the error text. The callbacks are then removed from the service,
 * so each waiter is notified at most once.
 */
package com.tormedex.service;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;

/**
 * 加载从给定章节起的若干章（菜单中的离线下载为 10 章），完成后通知该章节的回调
 */
class ChapterTaskLoadRunnable implements Runnable {

    final PerpareDataService service;
    final BookInfo book;
    final CatelogInfo chapter;
    final int count;
    final LoadWholeORChaptersTaskInfo task;
    final PerpareDataService.WholeTaskListener listener;

    ChapterTaskLoadRunnable(PerpareDataService service, BookInfo book, CatelogInfo chapter, int count,
            boolean background, LoadWholeORChaptersTaskInfo task, ChapterLoadTask loadTask,
            PerpareDataService.WholeTaskListener listener) {
        this.service = service;
        this.book = book;
        this.chapter = chapter;
        this.count = count;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Blocks until every queued chapter has finished or timed out, and the listener has
        // already heard progress and the end; error is null only when every download succeeded.
        final String error = WholeBookLoadRunnable.downloadChapters(service, book, chapter, count, task, listener);
        ChapterLoadRunnable.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Reread so callbacks see the state the download saved, not the object the task
                // was created with.
                CatelogInfo loaded = BookDbUtil.getCatelog(service, chapter.bookid, chapter.catelogid);
                // 取消的任务只移除回调
                ArrayList callbacks = task.getmState() == 5 ? new ArrayList() : service.getCallbacksList(chapter);
                for (int i = 0; i < callbacks.size(); i++) {
                    PerpareDataService.LoadCallback callback = (PerpareDataService.LoadCallback) callbacks.get(i);
                    if (error == null) {
                        callback.doFinishForLoadChapters(chapter, loaded != null ? loaded : chapter);
                    } else {
                        callback.doLoadFail(error, chapter, null);
                    }
                }
                // Runs for cancelled tasks too, so their callbacks are dropped without being
                // called.
                service.removeChapterCallback(chapter);
            }
        });
    }
}

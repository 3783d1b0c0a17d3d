/*
 * Downloads a run of chapters one after another, blocking the calling thread. run covers
 * everything up to the last chapter, while downloadChapters also serves ChapterTaskLoadRunnable
 * with a fixed count. URLs for the whole range are fetched first, then the next-chapter chain in
 * the database is walked to collect the work, and each chapter is fetched through downloadAndWait,
 * which turns the service's callback into a blocking call. Progress, failures and the end go to
 * the WholeTaskListener, and the task is removed from the service on every path.
 */
package com.tormedex.service;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 下载整本书：从给定章节到最后一章，下载其中免费或已购买、还不在本地的章节
 */
class WholeBookLoadRunnable implements Runnable {

    final PerpareDataService service;
    final BookInfo book;
    final CatelogInfo chapter;
    final LoadWholeORChaptersTaskInfo task;
    final PerpareDataService.WholeTaskListener listener;

    WholeBookLoadRunnable(PerpareDataService service, BookInfo book, CatelogInfo chapter,
            LoadWholeORChaptersTaskInfo task, PerpareDataService.WholeTaskListener listener) {
        this.service = service;
        this.book = book;
        this.chapter = chapter;
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Integer.MAX_VALUE means no limit; the returned error is dropped because the listener has
        // already been told.
        downloadChapters(service, book, chapter, Integer.MAX_VALUE, task, listener);
    }

    /**
     * 从 chapter 起的至多 count 章中，逐章下载免费或已购买、不在本地的章节，报告进度和结束；
     * 任务被取消（状态 5）时停止。全部下载成功时返回 null，否则返回错误的说明
     */
    static String downloadChapters(PerpareDataService service, BookInfo book, CatelogInfo chapter, int count,
            LoadWholeORChaptersTaskInfo task, PerpareDataService.WholeTaskListener listener) {
        HashMap urls;
        try {
            // An unlimited count is sent as an empty string; a count of 10, for example, is sent
            // as "10".
            urls = ChapterLoadRunnable.chapterUrls(service, book, chapter,
                    count == Integer.MAX_VALUE ? "" : String.valueOf(count));
        } catch (Exception e) {
            // Without URLs nothing can be downloaded, so the task is removed and the failure is
            // reported before returning the message for code 501.
            LogUtil.logException(e);
            service.removeWholeTask(task);
            listener.onDloadError(service.getErrorMessage(501), task);
            return service.getErrorMessage(501);
        }
        ArrayList todo = new ArrayList();
        CatelogInfo c = BookDbUtil.getCatelog(service, chapter.bookid, chapter.catelogid);
        // Every chapter walked counts against count, not just queued ones: with count 10 and 3 of
        // those chapters already local, at most 7 are queued. A start chapter missing from the
        // database queues nothing.
        for (int i = 0; c != null && i < count; i++) {
            if (!c.isAvailable() && ChapterLoadRunnable.isFreeOrBought(c)) {
                todo.add(c);
            }
            c = BookDbUtil.getNextCatalog(service, c.bookid, c.catelogid);
        }
        // The total is the number queued, so already-downloaded counts run from 0 up to this
        // value.
        task.setDownloadSumNum(todo.size());
        listener.onDloadStart();
        String error = null;
        // Cancellation (state 5) is only checked between chapters; a chapter in flight finishes or
        // times out first.
        for (int i = 0; i < todo.size() && task.getmState() != 5; i++) {
            CatelogInfo ch = (CatelogInfo) todo.get(i);
            if (downloadAndWait(service, ch, (String) urls.get(ch.catelogid))) {
                task.setAlreadydownNum(task.getAlreadydownNum() + 1);
                listener.onDloadPublicProgress(task);
            } else {
                error = service.getErrorMessage(510);
                listener.onDloadPublicLoadFail(error, task);
            }
        }
        service.removeWholeTask(task);
        // A cancelled task gets neither a finished nor an error event.
        if (task.getmState() == 5) {
            return error;
        } else if (error == null) {
            listener.onDloadFinished(task);
        } else {
            listener.onDloadError(error, task);
        }
        return error;
    }

    /**
     * 下载一章并等待结果
     */
    static boolean downloadAndWait(PerpareDataService service, CatelogInfo ch, String url) {
        // The latch is counted down once on either outcome; ok is a one-slot array so the
        // anonymous callback can write to it.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        service.downloadSingleChapter(url, ch, new PerpareDataService.DownloadCallback() {
            @Override
            public void onSuccess() {
                ok[0] = true;
                latch.countDown();
            }

            @Override
            public void onFail(String msg) {
                latch.countDown();
            }
        }, 0, "LoadChapters", null);
        try {
            // Waits at most 120 seconds per chapter; on timeout or interrupt, ok stays false
            // unless onSuccess has already run, and nothing here stops the download.
            latch.await(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtil.logException(e);
        }
        return ok[0];
    }
}

/*
 * Looks up the book's chapter that still needs payment in the local database. If there is one, it
 * buys it through payChapterSingle using the book's confirmStatus and a CheckPayChapterCallback
 * that only logs the result.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;

/**
 * 限免书籍：在后台按书籍的订阅状态购买待付费的章节
 */
class LimitBookCheckRunnable implements Runnable {

    final PerpareDataService service;
    final BookInfo book;
    final Activity activity;
    final String from;
    final ChapterLoadTask task;

    LimitBookCheckRunnable(PerpareDataService service, BookInfo book, Activity activity, String from,
            ChapterLoadTask task) {
        this.service = service;
        this.book = book;
        this.activity = activity;
        this.from = from;
        this.task = task;
    }

    @Override
    public void run() {
        // When no chapter needs payment, nothing is bought and no callback fires.
        CatelogInfo info = BookDbUtil.getPayCatelog(service, book.bookid);
        if (info != null) {
            service.payChapterSingle(activity, info, book.confirmStatus, true, from, book, task,
                    new CheckPayChapterCallback(service, info, from));
        }
    }
}

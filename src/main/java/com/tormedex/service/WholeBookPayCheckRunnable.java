/*
 * Runs the service's pay check for the book on the calling thread, using the pay description from
 * BookShelfHelper and a fresh ChapterLoadTask with action "3", the open-from-shelf-or-catalog
 * case.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;

/**
 * 打开章节后检查书籍的付费情况（整本购买、限免）
 */
class WholeBookPayCheckRunnable implements Runnable {

    final PerpareDataService service;
    final BookInfo book;
    final Activity activity;

    WholeBookPayCheckRunnable(PerpareDataService service, BookInfo book, CatelogInfo chapter, Activity activity) {
        this.service = service;
        this.book = book;
        this.activity = activity;
    }

    @Override
    public void run() {
        service.checkPayChapter(book, BookShelfHelper.getPayDescription(service), activity,
                new ChapterLoadTask("3", book));
    }
}

/*
 * Loads one chapter for the reader on the calling thread and reports through the chapter's
 * callbacks, which notifyFinish and notifyFail run on the main thread and then remove. run prefers
 * the database copy: an available chapter finishes at once, while missing network (502) or a
 * delisted book (408) fails. Free or bought chapters are downloaded from a url the server's
 * chapter list gives; paid ones go through one of two service payment paths. A successful payment
 * re-checks the database and downloads if the content is still missing.
 */
package com.tormedex.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetApi;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载单个章节：已在本地则完成；免费或已购买则从服务器下载；收费章节先支付再保存
 */
class ChapterLoadRunnable implements Runnable {

    /**
     * Posting through this handler serializes every notification on the main thread, whichever
     * thread finished the work.
     */
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    final PerpareDataService service;
    final BookInfo book;
    final CatelogInfo chapter;
    final ChapterLoadTask task;

    ChapterLoadRunnable(PerpareDataService service, BookInfo book, CatelogInfo chapter, ChapterLoadTask task) {
        this.service = service;
        this.book = book;
        this.chapter = chapter;
        this.task = task;
    }

    @Override
    public void run() {
        // The stored row is preferred because its flags reflect earlier downloads and purchases;
        // the passed chapter is used only when no row exists.
        CatelogInfo ch = BookDbUtil.getCatelog(service, chapter.bookid, chapter.catelogid);
        if (ch == null) {
            ch = chapter;
        }
        // Order matters: a chapter already on disk is delivered even offline or after the book is
        // delisted.
        if (ch.isAvailable()) {
            notifyFinish(service, ch);
        } else if (!NetworkUtils.isNetworkAvailable(service)) {
            notifyFail(service, ch, service.getErrorMessage(502), null);
        } else if (BookUpdateService.isMarketDown(book.marketStatus)) {
            notifyFail(service, ch, service.getErrorMessage(408), null);
        } else {
            // The task gets the callbacks registered so far, before any download or payment
            // starts.
            if (task != null) {
                task.callbacks = service.getCallbacksList(ch);
            }
            // Example: ispay "1" downloads; ispay "0" with isalreadypay "0" downloads; ispay "0"
            // with isalreadypay "1" goes to pay.
            if (isFreeOrBought(ch)) {
                download(service, book, ch, task);
            } else {
                pay(ch);
            }
        }
    }

    private void pay(final CatelogInfo ch) {
        Activity activity = service.getActivity(ch);
        String payDec = BookShelfHelper.getPayDescription(service);
        PerpareDataService.PayCallback callback = new PerpareDataService.PayCallback() {
            @Override
            public void onComplete() {
                // Read back from the database because the payment path may have saved the content
                // itself.
                CatelogInfo paid = BookDbUtil.getCatelog(service, ch.bookid, ch.catelogid);
                if (paid != null && paid.isAvailable()) {
                    notifyFinish(service, paid);
                } else {
                    // 充值方式购买只保存余额，内容需要再下载
                    download(service, book, ch, task);
                }
            }

            @Override
            public void onError(Map extra, String errormsg) {
                notifyFail(service, ch, errormsg, extra);
            }
        };
        // paySingleChapter is used only when the limit confirm status is 2 and the book is
        // complete (bookstatus 1); every other book uses payChapterSingle with its confirmStatus.
        if (book.getLimitConfirmStatus() == 2 && book.bookstatus == 1) {
            service.paySingleChapter(activity, ch, false, payDec, callback);
        } else {
            service.payChapterSingle(activity, ch, book.confirmStatus, false, payDec, book, task, callback);
        }
    }

    /** 免费章节（ispay 不为 "0"）或已购买（isalreadypay 为 "0"） */
    static boolean isFreeOrBought(CatelogInfo ch) {
        return !"0".equals(ch.ispay) || "0".equals(ch.isalreadypay);
    }

    /**
     * 向服务器的章节目录要章节内容的地址：章节 id -> 地址，从 ch 起 count 章（count 为空时到书末）
     */
    static HashMap chapterUrls(PerpareDataService service, BookInfo book, CatelogInfo ch, String count)
            throws Exception {
        HashMap urls = new HashMap();
        // This is a synchronous network call, so it must run off the main thread.
        List list = NetApi.getInstance(service)
                .requestChapterInfo(book, book.marketId, ch.catelogid, "1", count, "").getChapterInfoList();
        for (int i = 0; list != null && i < list.size(); i++) {
            BookInfoResBeanInfo.ChapterInfo info = (BookInfoResBeanInfo.ChapterInfo) list.get(i);
            urls.put(info.getChapterId(), info.getUrl());
        }
        return urls;
    }

    /**
     * 下载章节，结果通知该章节的回调；连不上服务器时为 501
     */
    static void download(final PerpareDataService service, BookInfo book, final CatelogInfo ch, ChapterLoadTask task) {
        String url;
        try {
            // Asks for one chapter starting at ch; any exception from the request or from building
            // the map is reported as error 501.
            url = (String) chapterUrls(service, book, ch, "1").get(ch.catelogid);
        } catch (Exception e) {
            LogUtil.logException(e);
            notifyFail(service, ch, service.getErrorMessage(501), null);
            return;
        }
        // Success is judged again from the database row, because the download listener's scan
        // decides availability; a row that is still unavailable fails with 510.
        service.downloadSingleChapter(url, ch, new PerpareDataService.DownloadCallback() {
            @Override
            public void onSuccess() {
                CatelogInfo c = BookDbUtil.getCatelog(service, ch.bookid, ch.catelogid);
                if (c != null && c.isAvailable()) {
                    notifyFinish(service, c);
                } else {
                    notifyFail(service, ch, service.getErrorMessage(510), null);
                }
            }

            @Override
            public void onFail(String msg) {
                notifyFail(service, ch, msg, null);
            }
        }, 0, "LoadChapter", task);
    }

    /**
     * 在主线程通知章节的回调加载完成，并移出回调列表
     */
    static void notifyFinish(final PerpareDataService service, final CatelogInfo chapter) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs, not when it is posted, so callbacks
                // added in between are notified too.
                ArrayList callbacks = service.getCallbacksList(chapter);
                for (int i = 0; i < callbacks.size(); i++) {
                    ((PerpareDataService.LoadCallback) callbacks.get(i)).doFinish(chapter);
                }
                // Removal after the loop means each callback is called once per outcome; a later
                // load of the same chapter starts with an empty list.
                service.removeChapterCallback(chapter);
            }
        });
    }

    /**
     * 在主线程通知章节的回调加载失败，并移出回调列表
     */
    static void notifyFail(final PerpareDataService service, final CatelogInfo chapter, final String msg,
            final Map extra) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ArrayList callbacks = service.getCallbacksList(chapter);
                for (int i = 0; i < callbacks.size(); i++) {
                    ((PerpareDataService.LoadCallback) callbacks.get(i)).doLoadFail(msg, chapter, extra);
                }
                // Failure notices clear the callbacks the same way, so a retry must register its
                // callbacks again.
                service.removeChapterCallback(chapter);
            }
        });
    }
}

/*
 * Settles a repurchase either through a DownloadCallback, when one was given, or through
 * ChapterLoadRunnable's notifications to the chapter's waiters.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * 下载的章节内容异常、重新购买后的结果：交给下载回调，没有时通知该章节的回调
 */
class PreloadSingleChapterPayCallback implements PerpareDataService.PayCallback {

    final PerpareDataService service;
    final PerpareDataService.DownloadCallback callback;
    final CatelogInfo chapter;

    PreloadSingleChapterPayCallback(PerpareDataService service, ArrayList chapters,
            PerpareDataService.DownloadCallback callback, CatelogInfo chapter) {
        this.service = service;
        this.callback = callback;
        this.chapter = chapter;
    }

    @Override
    public void onComplete() {
        // A completed payment only counts if the reread chapter is now available locally;
        // otherwise it is treated as a failure with the message for code 510.
        CatelogInfo c = BookDbUtil.getCatelog(service, chapter.bookid, chapter.catelogid);
        if (c != null && c.isAvailable()) {
            if (callback != null) {
                callback.onSuccess();
            } else {
                ChapterLoadRunnable.notifyFinish(service, c);
            }
        } else {
            onError(null, service.getErrorMessage(510));
        }
    }

    @Override
    public void onError(Map extra, String errormsg) {
        if (callback != null) {
            callback.onFail(errormsg);
        } else {
            // The extra map is null when the failure comes from onComplete.
            ChapterLoadRunnable.notifyFail(service, chapter, errormsg, extra);
        }
    }
}

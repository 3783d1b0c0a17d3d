/*
 * Takes a list of chapters and rereads each from the database. Any chapter that is not yet
 * available locally but is free or bought gets logged as a preload and handed to the service for
 * download, using the URL that ChapterLoadRunnable.chapterUrls returns for it. The work runs on
 * whatever thread calls run.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetLogUtils;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;

import java.util.List;

/**
 * 预加载章节：不在本地的免费或已购买章节在后台下载，并记录日志
 */
class DownloadLogRunnable implements Runnable {

    final PerpareDataService service;
    final List chapters;
    final boolean isAutoBfView;
    final String categroy;

    DownloadLogRunnable(PerpareDataService service, List chapters, boolean isAutoBfView, String categroy) {
        this.service = service;
        this.chapters = chapters;
        this.isAutoBfView = isAutoBfView;
        this.categroy = categroy;
    }

    @Override
    public void run() {
        for (int i = 0; i < chapters.size(); i++) {
            CatelogInfo ch = (CatelogInfo) chapters.get(i);
            // The passed objects may be stale, so the checks use the stored row; chapters with no
            // row are skipped.
            CatelogInfo c = BookDbUtil.getCatelog(service, ch.bookid, ch.catelogid);
            if (c != null && !c.isAvailable() && ChapterLoadRunnable.isFreeOrBought(c)) {
                NetLogUtils.log("preload " + c.getKey() + ", from=" + categroy + ", auto=" + isAutoBfView);
                try {
                    // chapterUrls is called once per chapter that needs a download; a failure here
                    // or in starting the download only skips that chapter.
                    String url = (String) ChapterLoadRunnable.chapterUrls(service,
                            BookDbUtil.getBookInfo(service, c.bookid), c, "1").get(c.catelogid);
                    // No download callback is given, so the outcome is not reported back to this
                    // loop.
                    service.downloadSingleChapter(url, c, null, 0, categroy, null);
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }
    }
}

/*
 * Acts as the download callback for chapter files. A finished download is moved to
 * "<bookDirectory>/<bookid>/<catelogid>.kf" for the first chapter in the batch, and its first line
 * is made to match the chapter name. The whole batch is then scanned into the database through
 * PerpareDataService.scanAndDownloadChapters. The outcome goes to the DownloadCallback when one
 * was given. Otherwise, except for "PreloadChapters" batches, each chapter's registered load
 * callbacks are notified through ChapterLoadRunnable.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.download.DownloadTask;
import com.tormedex.net.DownLoadCallBack;
import com.tormedex.net.NetLogUtils;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 章节文件下载结束后，把文件存为 书籍目录/章节id.kf，扫描入库并通知结果
 */
class ChapterDownloadListener implements DownLoadCallBack {

    final PerpareDataService service;
    final ArrayList chapters;
    final long start;
    final File dir;
    final String path;
    final PerpareDataService.DownloadCallback callback;
    final ChapterLoadTask loadTask;
    final String categroy;
    final long downloadFileSize;

    ChapterDownloadListener(PerpareDataService service, ArrayList chapters, long start, String downloadUrl, File dir,
            String path, PerpareDataService.DownloadCallback callback, ChapterLoadTask loadTask, String categroy,
            long downloadFileSize) {
        this.service = service;
        this.chapters = chapters;
        this.start = start;
        this.dir = dir;
        this.path = path;
        this.callback = callback;
        this.loadTask = loadTask;
        this.categroy = categroy;
        this.downloadFileSize = downloadFileSize;
    }

    @Override
    public void downLoadIni() {
    }

    @Override
    public void downLoadUpdate(String dstfile, long downSize, long totalSize, double spead, int status, String errLog) {
        // Only finish, error and cancel are acted on; progress updates with other statuses are
        // ignored.
        if (status == DownloadTask.STATUS_FINISH) {
            NetLogUtils.log("download end, " + (System.currentTimeMillis() - start) + "ms, size=" + downSize);
            finished(new File(dstfile), totalSize);
        } else if (status == DownloadTask.STATUS_ERROR || status == DownloadTask.STATUS_CANCEL) {
            NetLogUtils.log("download fail: " + errLog);
            service.reportDownloadError(path, chapters, "下载失败:" + errLog + "--来源:" + categroy);
            report(false);
        }
    }

    private void finished(File downloaded, long netFileSize) {
        // The batch's first chapter decides the book directory and the file name, so chapters must
        // be non-empty and must all belong to one book.
        CatelogInfo first = (CatelogInfo) chapters.get(0);
        File bookDir = new File(dir, first.bookid);
        bookDir.mkdirs();
        File target = new File(bookDir, first.catelogid + ".kf");
        // When the downloader already wrote to the target path the move is skipped; otherwise any
        // old file is deleted first so the rename has a free destination.
        if (!downloaded.equals(target)) {
            target.delete();
            downloaded.renameTo(target);
        }
        // 章节文件为 UTF-8 文本，第一行是章节名
        if (first.catelogname != null && FileUtil.needOverwrite(first.catelogname, FileUtil.readFirstLine(target))) {
            FileUtil.writeFile(first.catelogname + "\n" + FileUtil.readFile(target.getPath()), target.getPath());
        }
        ArrayList chas = new ArrayList();
        for (int i = 0; i < chapters.size(); i++) {
            chas.add(((CatelogInfo) chapters.get(i)).catelogid + ".kf");
        }
        // Every chapter in the batch is passed as a "<catelogid>.kf" name, although only the first
        // chapter's file was written above.
        boolean isupdate = service.scanAndDownloadChapters(categroy, downloadFileSize, bookDir.getPath(),
                first.bookid, chas, callback, chapters, netFileSize, loadTask);
        // 内容异常且需重新购买的章节由支付回调通知结果
        CatelogInfo c = BookDbUtil.getCatelog(service, first.bookid, first.catelogid);
        // Result is held back only when the scan failed and the stored first chapter has
        // isNewPayUrl "1"; in every other case, including a missing row, report runs now.
        if (isupdate || c == null || !"1".equals(c.isNewPayUrl)) {
            report(isupdate);
        }
    }

    private void report(boolean success) {
        // A DownloadCallback takes priority; the per-chapter load callbacks are notified only when
        // none was supplied.
        if (callback != null) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFail(service.getErrorMessage(510));
            }
        } else if (!"PreloadChapters".equals(categroy)) {
            for (int i = 0; i < chapters.size(); i++) {
                CatelogInfo ch = (CatelogInfo) chapters.get(i);
                CatelogInfo c = BookDbUtil.getCatelog(service, ch.bookid, ch.catelogid);
                // On a reported failure, a chapter whose row is nonetheless available is still
                // delivered as finished.
                if (c != null && c.isAvailable()) {
                    ChapterLoadRunnable.notifyFinish(service, c);
                } else {
                    ChapterLoadRunnable.notifyFail(service, ch, service.getErrorMessage(510), null);
                }
            }
        }
    }
}

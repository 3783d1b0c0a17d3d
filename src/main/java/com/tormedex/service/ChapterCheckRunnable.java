/*
 * Passes local chapter file names to PerpareDataService.scanDownloadedChapters, one call per book
 * directory under service.bookDirectory. The one-argument constructor scans every subdirectory and
 * all of its files. The two-argument form checks only that chapter's "<catelogid>.kf" in its
 * book's directory.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 检查本地章节文件并更新数据库：给定章节时只查这一章（购买之后），否则查书籍目录下的所有章节；
 * 内容异常的收费章节由 scanDownloadedChapters 重新购买
 */
class ChapterCheckRunnable implements Runnable {

    final PerpareDataService service;
    final CatelogInfo chapter;

    ChapterCheckRunnable(PerpareDataService service) {
        this(service, null);
    }

    ChapterCheckRunnable(PerpareDataService service, CatelogInfo chapter) {
        this.service = service;
        this.chapter = chapter;
    }

    @Override
    public void run() {
        File root = new File(service.bookDirectory);
        // listFiles returns null when the root is missing or is not a directory, which ends the
        // run.
        File[] dirs = chapter != null ? new File[] { new File(root, chapter.bookid) } : root.listFiles();
        if (dirs == null) {
            return;
        }
        for (int i = 0; i < dirs.length; i++) {
            // In single-chapter mode the name is built even if the file does not exist; scanning
            // all books lists the actual directory contents.
            String[] names = chapter != null ? new String[] { chapter.catelogid + ".kf" } : dirs[i].list();
            // The isDirectory check skips plain files in the root and, in single-chapter mode, a
            // book directory that does not exist.
            if (names != null && dirs[i].isDirectory()) {
                service.scanDownloadedChapters(dirs[i].getPath(), dirs[i].getName(),
                        new ArrayList(Arrays.asList(names)), null);
            }
        }
    }
}

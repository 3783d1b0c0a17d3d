/*
 * Saves one chapter's result on the calling thread through the running service instance, passing
 * the map, origin and pay URL flag along.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.LogUtil;

import java.util.Map;

/**
 * 在后台保存一章的结果（章节内容写入文件，更新数据库）
 */
class SaveChapterRunnable implements Runnable {

    final Map info;
    final CatelogInfo chapter;
    final String from;

    SaveChapterRunnable(Map info, CatelogInfo chapter, Context context, int nextChapter, String from) {
        this.info = info;
        this.chapter = chapter;
        this.from = from;
    }

    @Override
    public void run() {
        // If no service is running or chapter is null, the save is dropped without notice.
        PerpareDataService service = PerpareDataService.instance;
        if (service == null || chapter == null) {
            return;
        }
        try {
            // A null isNewPayUrl is sent as an empty string, the two boolean flags are always
            // false here, and any exception is only logged.
            service.saveChapterResult(chapter.bookid, chapter.catelogid, info, from, false, false,
                    chapter.isNewPayUrl == null ? "" : chapter.isNewPayUrl);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}

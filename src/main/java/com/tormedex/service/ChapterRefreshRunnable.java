/*
 * Walks the given book ids and, for each book found in the local database, asks the server for
 * chapter info starting at its last stored chapter id. The returned list is saved through
 * BookUpdateService.saveChapterList. Ids with no stored book are skipped.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetApi;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;

import java.util.List;

/**
 * 从服务器刷新书籍的章节列表（从最后一章起）
 */
public class ChapterRefreshRunnable implements Runnable {

    final Context context;
    final List bookIds;

    public ChapterRefreshRunnable(Context context, List bookIds) {
        this.context = context;
        this.bookIds = bookIds;
    }

    @Override
    public void run() {
        for (int i = 0; i < bookIds.size(); i++) {
            BookInfo book = BookDbUtil.getBookInfo(context, (String) bookIds.get(i));
            if (book == null) {
                continue;
            }
            CatelogInfo last = BookDbUtil.getLastCatelog(context, book.bookid);
            try {
                // With no stored chapter, the start id sent is an empty string.
                BookUpdateService.saveChapterList(context, book, last, 1, NetApi.getInstance(context)
                        .requestChapterInfo(book, book.marketId, last == null ? "" : last.catelogid, "1", "", "")
                        .getChapterInfoList());
            } catch (Exception e) {
                // A failed request or save for one book is only logged, and the loop moves on to
                // the next id.
                LogUtil.logException(e);
            }
        }
    }
}

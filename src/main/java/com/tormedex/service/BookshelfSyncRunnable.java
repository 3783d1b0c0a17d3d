/*
 * Sends the shelf's network books, with the chapter each one is at, to the server in one request,
 * then marks books flagged in the reply as updated. The string is built from syncData in list
 * order. The reply is used only when its public status is "0" and it has a status list. Exceptions
 * are logged, and the pass ends without a result.
 */
package com.tormedex.service;

import android.app.Activity;
import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.net.NetApi;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;

import java.util.List;

/**
 * 把书架上的网络书（及读到的章节）同步给服务器，有新章节的书标为有更新
 */
class BookshelfSyncRunnable implements Runnable {

    final PerpareDataService service;
    final List<BookInfo> syncData;

    BookshelfSyncRunnable(PerpareDataService service, Activity activity, List<BookInfo> syncData) {
        this.service = service;
        this.syncData = syncData;
    }

    @Override
    public void run() {
        try {
            // "id[-def][:读到的章节id],..."
            StringBuilder ids = new StringBuilder();
            // Example: book "A" with isdefautbook 2, hasRead 1 and currentCatelogId "105",
            // followed by book "B", gives "A-def:105,B"; the chapter part is added only for books
            // with hasRead 1 and a non-empty chapter id.
            for (int i = 0; i < syncData.size(); i++) {
                BookInfo book = syncData.get(i);
                ids.append(i > 0 ? "," : "").append(book.bookid).append(2 == book.isdefautbook ? "-def" : "");
                if (1 == book.hasRead && !TextUtils.isEmpty(book.currentCatelogId)) {
                    ids.append(":").append(book.currentCatelogId);
                }
            }
            ShelfBookUpdateBean bean = NetApi.getInstance(service).checkShelfBooks(ids.toString());
            // A null bean, a missing public bean, any status other than "0" or a missing list ends
            // the run without changes.
            if (bean == null || bean.getPublicBean() == null || !"0".equals(bean.getPublicBean().getStatus())
                    || bean.getShelfBookStatusList() == null) {
                return;
            }
            List<ShelfBookUpdateBean.ShelfBookStatus> list = bean.getShelfBookStatusList();
            for (int i = 0; i < list.size(); i++) {
                ShelfBookUpdateBean.ShelfBookStatus status = list.get(i);
                // Entries with an empty id, or ids not in the database, are skipped.
                BookInfo book = TextUtils.isEmpty(status.bookid) ? null : BookDbUtil.getBookInfo(service, status.bookid);
                // Books already at isUpdate 3 are never changed here; the whole fetched BookInfo
                // is written back with isUpdate set to 2.
                if (book != null && book.isUpdate != 3 && status.newChapter == 0) {
                    book.isUpdate = 2; // 有更新
                    BookDbUtil.updateBook(service, book);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}

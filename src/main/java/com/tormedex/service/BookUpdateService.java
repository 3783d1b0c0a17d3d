/*
 * Keeps local rules for book updates and runs server checks whose results go into the book
 * database. The market-status predicates interpret BookInfo.marketStatus codes, and updateFlag is
 * static state read by BookShelfHelper. saveChapterList merges a server chapter list into the
 * catalog table and is shared by addBook and checkChapters. checkUpdate and updateBookStatus each
 * start a thread that does one network request and writes only the changed columns through a
 * BookInfo holding the book id. refreshChapter copies fresh database rows onto objects callers
 * already hold, via reflection over public fields.
 */
package com.tormedex.service;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.BookLatestChapterUpload;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetApi;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 书籍更新的本地规则：营销状态、更新标志、付费状态、章节目录。
 * <p>
 * 向服务器检查更新的部分：checkUpdate（新章节）、updateBookStatus（书的状态）、saveBaseUrl、saveChapterList。
 */
public class BookUpdateService {

    /** 营销状态（BookInfo.marketStatus，0 为未设置）：限时免费 */
    public static final int MARKET_FREE = 2;
    /** 已下架 */
    public static final int MARKET_DOWN = 3;

    /** 本次启动的更新标志，启动时置 0，BookShelfHelper.getUpdateType 读取 */
    static int updateFlag;

    /**
     * Has no synchronization, so a value set on one thread is read by getUpdateType without any
     * ordering guarantee.
     */
    public static void setUpdateFlag(int flag) {
        updateFlag = flag;
    }

    public static boolean isMarketDown(int marketStatus) {
        return marketStatus == MARKET_DOWN;
    }

    public static boolean isMarketFree(int marketStatus) {
        return marketStatus == MARKET_FREE;
    }

    /** 已下架的书保留本地的状态，不被书架更新的应答改回 */
    public static boolean keepsLocalMarketStatus(int marketStatus) {
        return isMarketDown(marketStatus);
    }

    /** 付费成功后：书记为已付费（payStatus 2），经过订购页确认的记为已确认（confirmStatus 2） */
    public static void updatePayState(Context context, BookInfo book, boolean confirmed) {
        if (book == null) {
            return;
        }
        // The caller's object is changed in place as well as in the database.
        book.payStatus = 2;
        if (confirmed) {
            book.confirmStatus = 2;
        }
        // A fresh object carrying only the id and the two statuses is written, rather than the
        // caller's whole BookInfo; when confirmed is false, the book's current confirmStatus is
        // written back unchanged.
        BookInfo state = new BookInfo();
        state.bookid = book.bookid;
        state.payStatus = book.payStatus;
        state.confirmStatus = book.confirmStatus;
        BookDbUtil.updateBook(context, state);
    }

    /** 用数据库中的最新记录刷新内存中的书和章节（例如保存目录后拿到新的付费地址） */
    public static void refreshChapter(Context context, BookInfo book, CatelogInfo chapter) {
        // Both lookups use ids from the objects being refreshed; a row that is not found leaves
        // that object untouched.
        copy(BookDbUtil.getBookInfo(context, book.bookid), book);
        copy(BookDbUtil.getCatelog(context, chapter.bookid, chapter.catelogid), chapter);
    }

    private static void copy(Object from, Object to) {
        if (from == null) {
            return;
        }
        try {
            // Every public field of the database copy is assigned onto the target, so references
            // held elsewhere see the new values without being replaced; the target must be of the
            // same class or a subclass.
            for (Field field : from.getClass().getFields()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            // An access failure is rethrown unchecked, so refreshChapter callers do not need to
            // handle it.
            throw new IllegalStateException(e);
        }
    }

    // ---------------- 向服务器检查 ----------------

    /**
     * 保存服务器的章节目录（BookInfoResBeanInfo.ChapterInfo 的表）：新章节插入（未下载、未购买），
     * 已有的章节更新名字、收费标志与地址。
     *
     * @return 新增的章节数
     */
    public static int saveChapterList(Context context, BookInfo book, CatelogInfo current, int type, List chapters) {
        int added = 0;
        // A null list adds nothing and returns 0; each element must be a
        // BookInfoResBeanInfo.ChapterInfo, or the cast fails.
        for (int i = 0; chapters != null && i < chapters.size(); i++) {
            BookInfoResBeanInfo.ChapterInfo info = (BookInfoResBeanInfo.ChapterInfo) chapters.get(i);
            CatelogInfo c = new CatelogInfo(book.bookid, info.getChapterId());
            // Only chapters missing from the database get the "1" flags for download and purchase
            // and are counted; rows that already exist are rewritten from a new CatelogInfo
            // carrying the name, pay flag and url below.
            if (BookDbUtil.getCatelog(context, book.bookid, c.catelogid) == null) {
                c.isdownload = "1";
                c.isalreadypay = "1";
                added++;
            }
            c.catelogname = info.getChapterName();
            // The server's charge flag is inverted into the local convention: charge "1" becomes
            // ispay "0" (paid chapter), and anything else becomes "1" (free), as isFreeOrBought
            // reads it.
            c.ispay = "1".equals(info.getIsCharge()) ? "0" : "1";
            c.payUrl = info.getPayUrl();
            BookDbUtil.insertCatelog(context, c);
        }
        return added;
    }

    /** 在后台向服务器要最后一章之后的章节，有新章节时存进目录并把书标为有更新；记下这次检查的时间 */
    public static void checkUpdate(final Context context, final String bookid) {
        // The thread's result is discarded; callers learn about new chapters only through the
        // isUpdate column.
        new Thread() {
            @Override
            public void run() {
                checkChapters(context, bookid);
            }
        }.start();
    }

    static int checkChapters(Context context, String bookid) {
        BookInfo book = BookDbUtil.getBookInfo(context, bookid);
        if (book == null) {
            return 0;
        }
        // The check time is recorded before the request, so a failed request still counts as a
        // check.
        BookLatestChapterUpload.nextCheckTimeSet(bookid, System.currentTimeMillis());
        CatelogInfo last = BookDbUtil.getLastCatelog(context, bookid);
        try {
            // The request starts after the last stored chapter; an empty id is sent when the book
            // has no chapters yet.
            List list = NetApi.getInstance(context).requestChapterInfo(book, book.marketId,
                    last == null ? "" : last.catelogid, "1", "", "").getChapterInfoList();
            int added = saveChapterList(context, book, last, 1, list);
            // isUpdate 2 marks the book as having new chapters; only the id and that column are
            // written.
            if (added > 0) {
                BookInfo state = new BookInfo();
                state.bookid = bookid;
                state.isUpdate = 2;
                BookDbUtil.updateBook(context, state);
            }
            return added;
        } catch (Exception e) {
            LogUtil.logException(e);
            return 0;
        }
    }

    /** 在后台向服务器要书的状态：完本或连载（isEnd 2/1）与营销状态 */
    public static void updateBookStatus(final Context context, final String bookid) {
        new Thread() {
            @Override
            public void run() {
                readBookStatus(context, bookid);
            }
        }.start();
    }

    static void readBookStatus(Context context, String bookid) {
        BookInfo book = BookDbUtil.getBookInfo(context, bookid);
        // Unknown books and bookfrom 2 books are skipped without a request.
        if (book == null || book.bookfrom == 2) {
            return;
        }
        try {
            BookInfoResBeanInfo info = NetApi.getInstance(context).getBookInfo(bookid, book.isdefautbook);
            // A reply without a book bean changes nothing.
            if (info.getBookInfoBean() == null) {
                return;
            }
            BookInfoResBeanInfo.BookDetailInfoResBean detail = info.getBookInfoBean().getBookDetailInfoResBean();
            BookInfo state = new BookInfo();
            state.bookid = bookid;
            state.isEnd = "1".equals(detail.getStatus()) ? 2 : 1;
            // Example: a local status of 3 stays 3 whatever the server says; a local 2 is replaced
            // by the server's value.
            state.marketStatus = keepsLocalMarketStatus(book.marketStatus) ? book.marketStatus : detail.getMarketStatus();
            BookDbUtil.updateBook(context, state);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /** 书架更新检查的应答里服务器的地址 */
    public static void saveBaseUrl(Context context, String baseUrl, String baseurlLimit) {
        // Empty or null values never overwrite a stored url.
        if (!TextUtils.isEmpty(baseUrl)) {
            AppConfigManager.getInstance(context).setString("basic.url", baseUrl);
        }
        if (!TextUtils.isEmpty(baseurlLimit)) {
            AppConfigManager.getInstance(context).setString("basic.url.limit", baseurlLimit);
        }
    }
}

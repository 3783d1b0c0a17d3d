/*
 * Provides shelf-related helpers that work on the book database through BookDbUtil: addBook writes
 * a network book and hands its chapter list to BookUpdateService.saveChapterList. getSyncData and
 * getShelfBookId list shelf books, excluding bookfrom 2 entries, ordered by the "time" column. The
 * remaining getters expose a string resource and the static update flag held by BookUpdateService.
 */
package com.tormedex.service;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架：加入书架，以及章节服务用到的书架数据
 */
public class BookShelfHelper {

    /**
     * 把网络书和它的目录存入数据库；onShelf 时放上书架。新书从 current 章开始读，已有的书保留阅读进度。
     */
    public static void addBook(Context context, List<BookInfoResBeanInfo.ChapterInfo> chapters,
            BookInfoResBeanInfo.BookDetailInfoResBean detail, boolean onShelf, BookInfoResBeanInfo.ChapterInfo current) {
        // The existing record is read first, only to decide whether this is a new book whose
        // reading position must be set.
        BookInfo old = BookDbUtil.getBookInfo(context, detail.getBookId());
        BookInfo book = new BookInfo();
        book.bookid = detail.getBookId();
        book.bookname = detail.getBookName();
        book.author = detail.getAuthor();
        book.coverurl = detail.getCoverWap();
        book.price = detail.getPrice();
        book.marketStatus = detail.getMarketStatus();
        // 完本（状态 "1"）：bookstatus 1、isEnd 2，读完推荐；其余按连载：bookstatus 2、isEnd 1，读完追书
        book.bookstatus = "1".equals(detail.getStatus()) ? 1 : 2;
        book.isEnd = book.bookstatus == 1 ? 2 : 1;
        book.bookfrom = 1;
        // Stored as a millisecond string; getSyncData orders the shelf by this "time" column.
        book.time = "" + System.currentTimeMillis();
        if (onShelf) {
            // Putting a book on the shelf always writes 2; a book already in the database and not
            // put on the shelf keeps isAddBook at whatever new BookInfo holds.
            book.isAddBook = 2;
        }
        if (old == null) {
            if (!onShelf) {
                book.isAddBook = 1;
            }
            // current is dereferenced only for new books, so it must be non-null when no record
            // exists.
            book.currentCatelogId = current.getChapterId();
        }
        BookDbUtil.insertBook(context, book);
        // No current chapter is passed, and type is 1.
        BookUpdateService.saveChapterList(context, book, null, 1, chapters);
    }

    /** 书架上的网络书，最近读的在前 */
    public static ArrayList<BookInfo> getSyncData(Context context) {
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        for (BookInfo book : BookDbUtil.getShelfBooksOrderBy(context, "time")) {
            // Books with bookfrom 2 are dropped; addBook writes network books with bookfrom 1.
            if (book.bookfrom != 2) {
                books.add(book);
            }
        }
        return books;
    }

    /** 书架上网络书的 id，以逗号分隔，最近读的在前 */
    public static String getShelfBookId(Context context) {
        ArrayList<String> ids = new ArrayList<String>();
        for (BookInfo book : getSyncData(context)) {
            ids.add(book.bookid);
        }
        // An empty shelf yields an empty string; for example, books "12" and "7" give "12,7".
        return TextUtils.join(",", ids);
    }

    /** 书架预加载时付费的来源说明 */
    public static String getPayDescription(Context context) {
        return context.getString(R.string.shelf_pay_description);
    }

    /** 全书架更新的类型：本次启动的更新标志（BookUpdateService.setUpdateFlag） */
    public static int getUpdateType(Context context) {
        // Returns whatever setUpdateFlag last stored; before any call it is the int default 0.
        return BookUpdateService.updateFlag;
    }
}

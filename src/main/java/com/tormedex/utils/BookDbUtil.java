package com.tormedex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.tormedex.activity.UpLoadActivity;
import com.tormedex.activity.reader.BookMark;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.bean.PayRecordBeanInfo;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.bean.TaskInfo;
import com.tormedex.db.BookshelfDB;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 书架数据库的读写。
 * <p>
 * 更新只写入调用方设置了的字段：字符串非 null，整型非 0，currentPos 不小于 0。
 * 章节按写入的先后排序。
 */
public class BookDbUtil {

    private static final String BOOK = BookshelfDB.TABLE_BOOK;
    private static final String CATELOG = BookshelfDB.TABLE_CATELOG;
    private static final String BOOKMARK = BookshelfDB.TABLE_BOOKMARK;
    private static final String BY_BOOK = "bookid=?";
    private static final String BY_CATELOG = "bookid=? AND catelogid=?";
    private static final String ON_SHELF = "isAddBook=2";
    /** 该章节在目录中的位置 */
    private static final String ID_OF = "(SELECT _id FROM " + CATELOG + " WHERE bookid=? AND catelogid=?)";

    private static SQLiteDatabase db(Context context) {
        return BookshelfDB.getInstance(context).getWritableDatabase();
    }

    // ---------------------------------------------------------------- 书籍

    public static BookInfo getBookInfo(Context context, String bookid) {
        // Null bind arguments are rejected by SQLiteDatabase, so a null id returns null before any
        // query is made.
        if (bookid == null) {
            return null;
        }
        ArrayList<BookInfo> books = queryBooks(context, BY_BOOK, new String[]{bookid}, null);
        return books.isEmpty() ? null : books.get(0);
    }

    /** 插入书籍；已存在时按 updateBook 写入已设置的字段 */
    public static void insertBook(Context context, BookInfo book) {
        if (getBookInfo(context, book.bookid) != null) {
            updateBook(context, book);
        } else {
            // Fields that are null or zero are left out of the row, so their columns take the
            // table defaults.
            db(context).insert(BOOK, null, toValues(book, BookshelfDB.BOOK_TEXT, BookshelfDB.BOOK_INT));
        }
    }

    /**
     * 导入本地书籍并放上书架：文件路径即书籍 id，整本书为一章（id 为偏移 "0"，文件即书）。已有的书不再写入。
     */
    public static void addLocalBooks(Context context, ArrayList<FileInformationBean> files) {
        for (FileInformationBean file : files) {
            String bookid = file.getFile().getPath();
            if (getBookInfo(context, bookid) != null) {
                continue;
            }
            BookInfo info = new BookInfo();
            info.bookid = bookid;
            info.time = System.currentTimeMillis() + "";
            // Only the chapter id "0" is created, and it must equal currentCatelogId so that
            // getCurrentCatelog finds it.
            info.bookfrom = 2;
            info.bookname = UpLoadActivity.getFileNameNoEx(file.getFile().getName());
            info.coverurl = "drawable://2130837508";
            info.format = 2;
            info.isdefautbook = 1;
            info.isAddBook = 2;
            info.currentCatelogId = "0";
            insertBook(context, info);

            CatelogInfo catelog = new CatelogInfo(bookid, "0");
            catelog.path = bookid;
            catelog.catelogname = "开始";
            catelog.isdownload = "0";
            insertCatelog(context, catelog);
        }
    }

    public static void updateBook(Context context, BookInfo book) {
        ContentValues values = toValues(book, BookshelfDB.BOOK_TEXT, BookshelfDB.BOOK_INT);
        // bookid is only the key in the WHERE clause. When no other field is set, no update is
        // issued at all.
        values.remove("bookid");
        if (values.size() > 0) {
            db(context).update(BOOK, values, BY_BOOK, new String[]{book.bookid});
        }
    }

    /** 删除书籍和它的书签 */
    public static void deleteBook(Context context, BookInfo book) {
        db(context).delete(BOOK, BY_BOOK, new String[]{book.bookid});
        // The bookmark table names the column bookId.
        db(context).delete(BOOKMARK, "bookId=?", new String[]{book.bookid});
    }

    /** 删除书籍的其他记录（书签），书籍和目录保留 */
    public static void deleteBookRecords(Context context, List<BookInfo> books) {
        for (BookInfo book : books) {
            db(context).delete(BOOKMARK, "bookId=?", new String[]{book.bookid});
        }
    }

    /** 移出书架（isAddBook 置 1），书籍记录保留 */
    public static void removeFromShelf(Context context, List<BookInfo> books) {
        ContentValues values = new ContentValues();
        // 2 marks a book on the shelf (ON_SHELF); 1 takes it off without deleting the row.
        values.put("isAddBook", 1);
        for (BookInfo book : books) {
            db(context).update(BOOK, values, BY_BOOK, new String[]{book.bookid});
        }
    }

    /** 书架上的书，按书名 */
    public static ArrayList<BookInfo> getShelfBooks(Context context) {
        return queryBooks(context, ON_SHELF, null, "bookname");
    }

    /** 书架上的书，按给定的列从新到旧 */
    public static ArrayList<BookInfo> getShelfBooksOrderBy(Context context, String column) {
        // The column is joined into ORDER BY as text because column names cannot be bound as
        // arguments, so only the table's own column names are accepted.
        if (!Arrays.asList(BookshelfDB.BOOK_TEXT).contains(column) && !Arrays.asList(BookshelfDB.BOOK_INT).contains(column)) {
            throw new IllegalArgumentException("no column " + column);
        }
        return queryBooks(context, ON_SHELF, null, column + " DESC");
    }

    /** 书架上的书，按书籍入库的先后 */
    public static ArrayList<BookInfo> getShelfBooksCustomSort(Context context) {
        return queryBooks(context, ON_SHELF, null, "rowid");
    }

    public static ArrayList<BookInfo> getBooksNotInShelf(Context context) {
        return queryBooks(context, "isAddBook<>2", null, null);
    }

    public static ArrayList<BookInfo> getAllBooks(Context context) {
        return queryBooks(context, null, null, null);
    }

    public static boolean isShelfEmpty(Context context) {
        return DatabaseUtils.queryNumEntries(db(context), BOOK, ON_SHELF) == 0;
    }

    // ---------------------------------------------------------------- 章节

    public static CatelogInfo getCatelog(Context context, String bookid, String catelogid) {
        // Null bind arguments are rejected, so null ids return null without a query.
        if (bookid == null || catelogid == null) {
            return null;
        }
        return firstCatelog(context, BY_CATELOG, new String[]{bookid, catelogid}, null);
    }

    /** 正在阅读的章节 */
    public static CatelogInfo getCurrentCatelog(Context context, String bookid) {
        BookInfo book = getBookInfo(context, bookid);
        return book == null ? null : getCatelog(context, bookid, book.currentCatelogId);
    }

    /** 插入章节；已存在时按 updateCatelogInfo 写入已设置的字段 */
    public static void insertCatelog(Context context, CatelogInfo catelog) {
        if (getCatelog(context, catelog.bookid, catelog.catelogid) != null) {
            updateCatelogInfo(context, catelog);
        } else {
            db(context).insert(CATELOG, null, toValues(catelog));
        }
    }

    public static void updateCatelogInfo(Context context, CatelogInfo catelog) {
        ContentValues values = toValues(catelog);
        values.remove("bookid");
        values.remove("catelogid");
        if (values.size() > 0) {
            db(context).update(CATELOG, values, BY_CATELOG, new String[]{catelog.bookid, catelog.catelogid});
        }
    }

    public static void deleteBookCatalogs(Context context, String bookid) {
        db(context).delete(CATELOG, BY_BOOK, new String[]{bookid});
    }

    public static ArrayList<CatelogInfo> getCatelogList(Context context, String bookid) {
        return queryCatelogs(context, BY_BOOK, new String[]{bookid}, "_id", null);
    }

    /** 该章之前（type 0）或之后（type 1）的全部章节，按目录顺序 */
    public static ArrayList<CatelogInfo> getNearbyCatelogs(Context context, String bookid, CatelogInfo catelog, int type) {
        // A null chapter gives null, while a chapter with no neighbours gives an empty list.
        if (catelog == null) {
            return null;
        }
        // bookid is passed twice, once for the outer filter and once for the ID_OF subquery,
        // followed by catelogid.
        return queryCatelogs(context, "bookid=? AND _id" + (type == 0 ? "<" : ">") + ID_OF,
                new String[]{bookid, bookid, catelog.catelogid}, "_id", null);
    }

    public static CatelogInfo getPrevCatelogInfo(Context context, String bookid, String catelogid) {
        // Among the chapters with a smaller _id, the largest one is the chapter just before.
        return firstCatelog(context, "bookid=? AND _id<" + ID_OF, new String[]{bookid, bookid, catelogid}, "_id DESC");
    }

    public static CatelogInfo getNextCatalog(Context context, String bookid, String catelogid) {
        return firstCatelog(context, "bookid=? AND _id>" + ID_OF, new String[]{bookid, bookid, catelogid}, "_id");
    }

    public static CatelogInfo getLastCatelog(Context context, String bookid) {
        // The highest _id is the chapter written last.
        return firstCatelog(context, BY_BOOK, new String[]{bookid}, "_id DESC");
    }

    /** 本地书：起点不超过 pos 的最后一章 */
    public static CatelogInfo getCatelogByPos(Context context, String bookid, long pos) {
        // When several chapters share a start position, the one written later wins.
        return firstCatelog(context, "bookid=? AND currentPos<=?", new String[]{bookid, String.valueOf(pos)},
                "currentPos DESC, _id DESC");
    }

    /** 第一个未购买的收费章节 */
    public static CatelogInfo getPayCatelog(Context context, String bookid) {
        // NOT_BOUGHT is plain text joined in when the method runs, so it may be declared below.
        return firstCatelog(context, "bookid=? AND ispay='0' AND " + NOT_BOUGHT, new String[]{bookid}, "_id");
    }

    /**
     * '0' means bought (or, below, downloaded). IFNULL makes NULL count as not bought, because a
     * plain <>'0' would skip NULL rows.
     */
    private static final String NOT_BOUGHT = "IFNULL(isalreadypay,'')<>'0'";
    private static final String NOT_DOWNLOADED = "IFNULL(isdownload,'')<>'0'";

    /** 已下载但未购买的收费章节数 */
    public static int countUnpaidChapters(Context context, String bookid) {
        return (int) count(context, "bookid=? AND ispay='0' AND isdownload='0' AND " + NOT_BOUGHT, bookid);
    }

    /** isalreadypay 为给定状态的章节数 */
    public static int countChapters(Context context, String bookid, String payState) {
        return (int) count(context, "bookid=? AND isalreadypay=?", bookid, payState);
    }

    /** 未下载的免费或已购章节数 */
    public static long countLimitChapters(Context context, String bookid) {
        // A NULL ispay counts as free here. Only ispay '0' marks a charged chapter.
        return count(context, "bookid=? AND " + NOT_DOWNLOADED + " AND (IFNULL(ispay,'')<>'0' OR isalreadypay='0')", bookid);
    }

    /** 未下载的已购章节数 */
    public static long countConfirmedLimitChapters(Context context, String bookid) {
        return count(context, "bookid=? AND " + NOT_DOWNLOADED + " AND isalreadypay='0'", bookid);
    }

    /** 该章之后未下载的免费或已购章节数 */
    public static long countChaptersAfter(Context context, CatelogInfo catelog) {
        // Arguments go as outer bookid, then bookid and catelogid for ID_OF.
        return count(context, "bookid=? AND _id>" + ID_OF + " AND " + NOT_DOWNLOADED
                        + " AND (IFNULL(ispay,'')<>'0' OR isalreadypay='0')",
                catelog.bookid, catelog.bookid, catelog.catelogid);
    }

    // ---------------------------------------------------------------- 书签

    /** 章末书签（type 4）按路径和字号只保留一个；其他书签按路径和位置只保留一个 */
    public static void saveBookMark(Context context, BookMark mark) {
        // Type 4 is matched on path and endPos, and other types on type, path and startPos.
        // Deleting first leaves at most one row per key after the insert.
        if (mark.type == 4) {
            db(context).delete(BOOKMARK, "type=4 AND path=? AND endPos=?", new String[]{mark.path, String.valueOf(mark.endPos)});
        } else {
            db(context).delete(BOOKMARK, "type=? AND path=? AND startPos=?",
                    new String[]{String.valueOf(mark.type), mark.path, String.valueOf(mark.startPos)});
        }
        ContentValues values = new ContentValues();
        for (String column : BookshelfDB.BOOKMARK_TEXT) {
            // Every text column must be a public String field of BookMark with the same name.
            values.put(column, (String) get(mark, column));
        }
        values.put("startPos", mark.startPos);
        values.put("endPos", mark.endPos);
        values.put("type", mark.type);
        db(context).insert(BOOKMARK, null, values);
    }

    /** 删除该位置的用户书签 */
    public static void deleteBookMark(Context context, BookMark mark) {
        // Type 4 rows are left alone, so end-of-chapter marks survive this delete.
        db(context).delete(BOOKMARK, "type<>4 AND path=? AND startPos=?", new String[]{mark.path, String.valueOf(mark.startPos)});
    }

    /** 按类型、路径和 endPos 查找书签 */
    public static BookMark getBookMark(Context context, BookMark query) {
        // Matches on endPos whatever the type.
        ArrayList<BookMark> marks = queryBookMarks(context, "type=? AND path=? AND endPos=?",
                new String[]{String.valueOf(query.type), query.path, String.valueOf(query.endPos)});
        return marks.isEmpty() ? null : marks.get(0);
    }

    /** 该位置是否有用户书签（章末书签不算） */
    public static boolean isBookMarked(Context context, BookMark mark) {
        return DatabaseUtils.queryNumEntries(db(context), BOOKMARK, "type<>4 AND path=? AND startPos=?",
                new String[]{mark.path, String.valueOf(mark.startPos)}) > 0;
    }

    // ---------------------------------------------------------------- 消费记录（已购章节的 payTime、cmConsumePrice）

    /** 有消费的月份，"yyyy年MM"，新的在前 */
    public static List<String> getPayRecordMonthList(Context context) {
        List<String> months = new ArrayList<String>();
        // This assumes payTime begins "yyyy-MM": characters 1 to 4 and 6 to 7 give "yyyy年MM".
        // Because the width is fixed, text order DESC is newest first.
        Cursor cursor = db(context).rawQuery("SELECT DISTINCT substr(payTime,1,4)||'年'||substr(payTime,6,2) AS month FROM "
                + CATELOG + " WHERE IFNULL(payTime,'')<>'' ORDER BY month DESC", null);
        try {
            while (cursor.moveToNext()) {
                months.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return months;
    }

    /** 该月（"yyyy年MM"）的标题行和每本书的消费合计，最近消费的在前 */
    public static List<PayRecordBeanInfo> getPayRecordList(Context context, String month) {
        List<PayRecordBeanInfo> list = new ArrayList<PayRecordBeanInfo>();
        // The first element is always the month title row, even when the month has no records.
        list.add(new PayRecordBeanInfo(month));
        // TOTAL gives 0.0 rather than NULL, so getDouble is safe. With the LEFT JOIN, a book that
        // is no longer in the book table gives a null name and status 0.
        Cursor cursor = db(context).rawQuery("SELECT b.bookname, b.bookstatus, TOTAL(c.cmConsumePrice), MAX(c.payTime) AS last FROM "
                + CATELOG + " c LEFT JOIN " + BOOK + " b ON b.bookid=c.bookid WHERE c.payTime LIKE ? GROUP BY c.bookid"
                + " ORDER BY last DESC", new String[]{month.replace('年', '-') + "%"});
        try {
            while (cursor.moveToNext()) {
                // The sum is rounded to cents and trailing zeros are dropped: 12.50 gives "12.5",
                // 0.1+0.2 gives "0.3", and 100.0 gives "100", since toPlainString avoids "1E+2".
                String sum = new BigDecimal(cursor.getDouble(2)).setScale(2, RoundingMode.HALF_UP)
                        .stripTrailingZeros().toPlainString();
                list.add(new PayRecordBeanInfo(cursor.getString(0), sum, cursor.getInt(1), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- 报错章节（阅读器启动时上传）

    public static ArrayList<CatelogInfo> getErrorChapters(Context context) {
        ArrayList<CatelogInfo> list = new ArrayList<CatelogInfo>();
        Cursor cursor = db(context).query(BookshelfDB.TABLE_ERROR_CHAPTER, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                // The columns are read by position, so the table must keep the order bookid,
                // catelogid, catelogname.
                CatelogInfo catelog = new CatelogInfo(cursor.getString(0), cursor.getString(1));
                catelog.catelogname = cursor.getString(2);
                list.add(catelog);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static void clearErrorChapters(Context context) {
        db(context).delete(BookshelfDB.TABLE_ERROR_CHAPTER, null, null);
    }

    // ---------------------------------------------------------------- 阅读字体

    /** 使用中的字体，没有时为 null */
    public static ReaderFontResBeanInfo.ReaderFontResBean getReaderFont(Context context) {
        Cursor cursor = db(context).query(BookshelfDB.TABLE_FONT, new String[]{"path"}, "status='2'", null, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ReaderFontResBeanInfo.ReaderFontResBean font = new ReaderFontResBeanInfo.ReaderFontResBean();
            font.path = cursor.getString(0);
            font.setStatus("2");
            return font;
        } finally {
            cursor.close();
        }
    }

    // ---------------------------------------------------------------- 接口应答缓存

    public static HttpCacheInfo getHttpCache(Context context, String code) {
        Cursor cursor = db(context).query(BookshelfDB.TABLE_HTTP_CACHE, null, "code=?", new String[]{code}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            HttpCacheInfo info = new HttpCacheInfo();
            info.code = code;
            info.response = cursor.getString(cursor.getColumnIndex("response"));
            info.time = cursor.getLong(cursor.getColumnIndex("time"));
            return info;
        } finally {
            cursor.close();
        }
    }

    /** 保存接口的应答，替换同一接口号之前的应答 */
    public static void saveHttpCache(Context context, String code, String response) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("response", response);
        values.put("time", System.currentTimeMillis());
        // replace deletes any row that conflicts on a unique column and then inserts, which also
        // refreshes the time.
        db(context).replace(BookshelfDB.TABLE_HTTP_CACHE, null, values);
    }

    // ---------------------------------------------------------------- 下载任务

    public static TaskInfo getTaskInfo(Context context, String savePath) {
        Cursor cursor = db(context).query(BookshelfDB.TABLE_TASK, null, "savePath=?", new String[]{savePath}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TaskInfo task = new TaskInfo();
            task.savePath = savePath;
            task.url = cursor.getString(cursor.getColumnIndex("url"));
            task.totalSize = cursor.getLong(cursor.getColumnIndex("totalSize"));
            task.downloadSize = cursor.getLong(cursor.getColumnIndex("downloadSize"));
            return task;
        } finally {
            cursor.close();
        }
    }

    public static void saveTaskInfo(Context context, TaskInfo task) {
        ContentValues values = new ContentValues();
        values.put("savePath", task.savePath);
        values.put("url", task.url);
        values.put("totalSize", task.totalSize);
        values.put("downloadSize", task.downloadSize);
        // Same replace rule as above, here for the task row of this save path.
        db(context).replace(BookshelfDB.TABLE_TASK, null, values);
    }

    // ---------------------------------------------------------------- 阅读界面：书签列表、章节报错、字体

    /** 该书的用户书签（type 0），新的在前 */
    public static ArrayList<BookMark> getBookMarks(Context context, String bookid) {
        // queryBookMarks orders by _id DESC, which puts the newest first.
        return queryBookMarks(context, "type=0 AND bookId=?", new String[]{bookid});
    }

    /** 记下报错的章节，上传成功后由 clearErrorChapters 清掉 */
    public static void addErrorChapter(Context context, CatelogInfo catelog) {
        ContentValues values = new ContentValues();
        values.put("bookid", catelog.bookid);
        values.put("catelogid", catelog.catelogid);
        values.put("catelogname", catelog.catelogname);
        db(context).replace(BookshelfDB.TABLE_ERROR_CHAPTER, null, values);
    }

    /** 已下载的字体 */
    public static ArrayList<ReaderFontResBeanInfo.ReaderFontResBean> getReaderFonts(Context context) {
        ArrayList<ReaderFontResBeanInfo.ReaderFontResBean> list = new ArrayList<ReaderFontResBeanInfo.ReaderFontResBean>();
        Cursor cursor = db(context).query(BookshelfDB.TABLE_FONT, null, null, null, null, null, "fontName");
        try {
            while (cursor.moveToNext()) {
                ReaderFontResBeanInfo.ReaderFontResBean font = new ReaderFontResBeanInfo.ReaderFontResBean();
                font.setFontName(cursor.getString(cursor.getColumnIndex("fontName")));
                font.path = cursor.getString(cursor.getColumnIndex("path"));
                font.setStatus(cursor.getString(cursor.getColumnIndex("status")));
                list.add(font);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 记下下载好的字体（状态 "1"） */
    public static void addReaderFont(Context context, String fontName, String path) {
        ContentValues values = new ContentValues();
        values.put("fontName", fontName);
        values.put("path", path);
        values.put("status", "1");
        db(context).replace(BookshelfDB.TABLE_FONT, null, values);
    }

    /** 使用该字体（状态 "2"），其他已下载字体回到 "1"；fontName 为 null 时都不用，恢复默认字体 */
    public static void useReaderFont(Context context, String fontName) {
        ContentValues values = new ContentValues();
        // Every font is reset to "1" first, so after the second update at most this one font has
        // "2".
        values.put("status", "1");
        db(context).update(BookshelfDB.TABLE_FONT, values, null, null);
        if (fontName != null) {
            values.put("status", "2");
            db(context).update(BookshelfDB.TABLE_FONT, values, "fontName=?", new String[]{fontName});
        }
    }

    // ---------------------------------------------------------------- 行与对象的转换

    private static ArrayList<BookInfo> queryBooks(Context context, String where, String[] args, String orderBy) {
        ArrayList<BookInfo> list = new ArrayList<BookInfo>();
        Cursor cursor = db(context).query(BOOK, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                BookInfo book = new BookInfo();
                for (String column : BookshelfDB.BOOK_TEXT) {
                    set(book, column, cursor.getString(cursor.getColumnIndex(column)));
                }
                // getInt reads NULL as 0, which matches the "unset" value that toValues skips.
                for (String column : BookshelfDB.BOOK_INT) {
                    set(book, column, cursor.getInt(cursor.getColumnIndex(column)));
                }
                list.add(book);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static CatelogInfo firstCatelog(Context context, String where, String[] args, String orderBy) {
        // The limit "1" makes the query return at most one row.
        ArrayList<CatelogInfo> list = queryCatelogs(context, where, args, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private static ArrayList<CatelogInfo> queryCatelogs(Context context, String where, String[] args, String orderBy, String limit) {
        ArrayList<CatelogInfo> list = new ArrayList<CatelogInfo>();
        Cursor cursor = db(context).query(CATELOG, null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                CatelogInfo catelog = new CatelogInfo();
                for (String column : BookshelfDB.CATELOG_TEXT) {
                    set(catelog, column, cursor.getString(cursor.getColumnIndex(column)));
                }
                catelog.currentPos = cursor.getLong(cursor.getColumnIndex("currentPos"));
                catelog.posPercentEffect = cursor.getFloat(cursor.getColumnIndex("posPercentEffect"));
                list.add(catelog);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static ArrayList<BookMark> queryBookMarks(Context context, String where, String[] args) {
        ArrayList<BookMark> list = new ArrayList<BookMark>();
        Cursor cursor = db(context).query(BOOKMARK, null, where, args, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                BookMark mark = new BookMark();
                for (String column : BookshelfDB.BOOKMARK_TEXT) {
                    set(mark, column, cursor.getString(cursor.getColumnIndex(column)));
                }
                mark.startPos = cursor.getLong(cursor.getColumnIndex("startPos"));
                mark.endPos = cursor.getLong(cursor.getColumnIndex("endPos"));
                mark.type = cursor.getInt(cursor.getColumnIndex("type"));
                list.add(mark);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static long count(Context context, String where, String... args) {
        return DatabaseUtils.queryNumEntries(db(context), CATELOG, where, args);
    }

    /** 已设置的字段：字符串非 null，整型非 0 */
    private static ContentValues toValues(Object bean, String[] textColumns, String[] intColumns) {
        ContentValues values = new ContentValues();
        for (String column : textColumns) {
            String value = (String) get(bean, column);
            if (value != null) {
                values.put(column, value);
            }
        }
        for (String column : intColumns) {
            // Field.get boxes int fields, so the cast to Integer holds as long as the columns
            // listed are int fields.
            int value = (Integer) get(bean, column);
            // 0 counts as unset, so an update can never write 0 into an int column.
            if (value != 0) {
                values.put(column, value);
            }
        }
        return values;
    }

    private static ContentValues toValues(CatelogInfo catelog) {
        ContentValues values = toValues(catelog, BookshelfDB.CATELOG_TEXT, new String[0]);
        // Negative means unset. Unlike the int columns, 0 is a real position and is written.
        if (catelog.currentPos >= 0) {
            values.put("currentPos", catelog.currentPos);
        }
        if (catelog.posPercentEffect >= 0) {
            values.put("posPercentEffect", catelog.posPercentEffect);
        }
        return values;
    }

    private static Object get(Object bean, String name) {
        try {
            return bean.getClass().getField(name).get(bean);
        } catch (Exception e) {
            // Reflection failures carry the column name, which shows the field that is missing or
            // mistyped.
            throw new IllegalStateException(name, e);
        }
    }

    private static void set(Object bean, String name, Object value) {
        try {
            Field field = bean.getClass().getField(name);
            field.set(bean, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /**
     * 最近读过的书（hasRead 为 1，书架上的和不在书架上的），按打开的时间从新到旧，从第 start 本起取 count 本（count 小于 0 取到最后）
     */
    public static ArrayList<BookInfo> getRecentBooks(Context context, int start, int count) {
        ArrayList<BookInfo> books = queryBooks(context, "hasRead=1", null, "time DESC");
        // With 10 books, start 8 and count 5, end is min(10, 13) = 10, so two books are returned.
        // A start at or beyond the end gives an empty list.
        int end = count < 0 ? books.size() : Math.min(books.size(), start + count);
        // The sublist is copied, so the result does not depend on the full list.
        return start >= end ? new ArrayList<BookInfo>() : new ArrayList<BookInfo>(books.subList(start, end));
    }
}

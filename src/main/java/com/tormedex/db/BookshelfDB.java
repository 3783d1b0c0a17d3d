/*
 * A process-wide SQLite helper for the shelf database. getInstance returns one helper bound to the
 * application context. onCreate builds seven tables at version 1 and takes the book, chapter and
 * bookmark columns from the name arrays, so the column names match the model fields.
 */
package com.tormedex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 书架数据库：书籍、章节目录、书签、接口应答缓存、下载任务、报错章节、阅读字体
 */
public class BookshelfDB extends SQLiteOpenHelper {

    public static final String DB_NAME = "bookshelf.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_BOOK = "book";
    public static final String TABLE_CATELOG = "catelog";
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_HTTP_CACHE = "httpcache";
    public static final String TABLE_TASK = "task";
    public static final String TABLE_ERROR_CHAPTER = "errorchapter";
    public static final String TABLE_FONT = "font";

    /** 书籍表的列，与 BookInfo 的字段同名 */
    public static final String[] BOOK_TEXT = {"bookid", "bookname", "author", "coverurl", "currentCatelogId", "time",
            "marketId", "price", "sourceFrom"};
    public static final String[] BOOK_INT = {"bookfrom", "format", "isAddBook", "isdefautbook", "hasRead", "isUpdate",
            "marketStatus", "payStatus", "confirmStatus", "bookstatus", "payWay", "payRemind", "isEnd"};

    /** 目录表的列，与 CatelogInfo 的字段同名 */
    public static final String[] CATELOG_TEXT = {"bookid", "catelogid", "catelogname", "path", "isdownload",
            "preIsdownload", "ispay", "isalreadypay", "isread", "payUrl", "newUrl", "isNewPayUrl", "nextPayUrl",
            "prePayUrl", "dlTime", "catelogfrom", "extInfo", "cmConsumePrice", "cmMarketPrice", "cmIsVip",
            "cmOrderRelationShip", "cmBookAttribute", "payTime"};

    /** 书签表的列，与 BookMark 的字段同名 */
    public static final String[] BOOKMARK_TEXT = {"bookId", "bookName", "chapterId", "chapterName", "path",
            "showText", "percent", "markTime", "ispay"};

    private static BookshelfDB instance;
    private final Context context;

    private BookshelfDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    public static synchronized BookshelfDB getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A new helper is built when none exists or the cached one holds a different application
        // context. synchronized stops two threads from each creating one.
        if (instance == null || instance.context != app) {
            instance = new BookshelfDB(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Book rows: text columns from BOOK_TEXT, integer columns from BOOK_INT defaulting to 0,
        // and one row per bookid.
        db.execSQL("CREATE TABLE " + TABLE_BOOK + " (" + columns(BOOK_TEXT, " TEXT") + ", "
                + columns(BOOK_INT, " INTEGER DEFAULT 0") + ", PRIMARY KEY (bookid))");
        // Chapter rows get an autoincrement _id plus currentPos and posPercentEffect. UNIQUE
        // (bookid, catelogid) allows one row per chapter of a book.
        db.execSQL("CREATE TABLE " + TABLE_CATELOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + columns(CATELOG_TEXT, " TEXT") + ", currentPos INTEGER DEFAULT 0, posPercentEffect REAL DEFAULT 0, "
                + "UNIQUE (bookid, catelogid))");
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + columns(BOOKMARK_TEXT, " TEXT") + ", startPos INTEGER, endPos INTEGER, type INTEGER)");
        // Cached replies are keyed by code and carry a time column. Download tasks are keyed by
        // savePath, matching TaskInfo. Error chapters are keyed by book and chapter, and fonts by
        // name.
        db.execSQL("CREATE TABLE " + TABLE_HTTP_CACHE + " (code TEXT PRIMARY KEY, response TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_TASK + " (savePath TEXT PRIMARY KEY, url TEXT, totalSize INTEGER, "
                + "downloadSize INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_ERROR_CHAPTER + " (bookid TEXT, catelogid TEXT, catelogname TEXT, "
                + "PRIMARY KEY (bookid, catelogid))");
        db.execSQL("CREATE TABLE " + TABLE_FONT + " (fontName TEXT PRIMARY KEY, path TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Joins each name with the type suffix, separated by commas: {"a","b"} with " TEXT" gives "a
     * TEXT, b TEXT", and an empty array gives an empty string.
     */
    private static String columns(String[] names, String type) {
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(name).append(type);
        }
        return sb.toString();
    }
}

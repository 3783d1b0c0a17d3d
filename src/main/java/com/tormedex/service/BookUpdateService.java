package com.tormedex.service;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;

import java.lang.reflect.Field;

/**
 * 书籍更新的本地规则：营销状态、更新标志、付费状态、章节目录。
 * <p>
 * 向服务器检查更新的部分（checkUpdate、refreshUpdate、updateBookStatus、startBookUpdate、saveBaseUrl）
 * 随服务器接口一起实现。
 */
public class BookUpdateService {

    /** 营销状态（BookInfo.marketStatus），0 为未设置 */
    public static final int MARKET_NORMAL = 1;
    /** 限时免费 */
    public static final int MARKET_FREE = 2;
    /** 已下架 */
    public static final int MARKET_DOWN = 3;

    /** 本次启动的更新标志，启动时置 0，BookShelfHelper.getUpdateType 读取 */
    static int updateFlag;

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
        book.payStatus = 2;
        if (confirmed) {
            book.confirmStatus = 2;
        }
        BookInfo state = new BookInfo();
        state.bookid = book.bookid;
        state.payStatus = book.payStatus;
        state.confirmStatus = book.confirmStatus;
        BookDbUtil.updateBook(context, state);
    }

    /** 用数据库中的最新记录刷新内存中的书和章节（例如保存目录后拿到新的付费地址） */
    public static void refreshChapter(Context context, BookInfo book, CatelogInfo chapter) {
        copy(BookDbUtil.getBookInfo(context, book.bookid), book);
        copy(BookDbUtil.getCatelog(context, chapter.bookid, chapter.catelogid), chapter);
    }

    private static void copy(Object from, Object to) {
        if (from == null) {
            return;
        }
        try {
            for (Field field : from.getClass().getFields()) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

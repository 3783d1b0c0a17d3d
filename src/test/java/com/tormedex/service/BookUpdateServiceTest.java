package com.tormedex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookUpdateServiceTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private BookInfo storeBook(String id, int isAddBook, long time, int bookfrom) {
        BookInfo book = new BookInfo();
        book.bookid = id;
        book.bookname = "书" + id;
        book.isAddBook = isAddBook;
        book.time = "" + time;
        book.bookfrom = bookfrom;
        book.payStatus = 1;
        book.confirmStatus = 1;
        BookDbUtil.insertBook(ctx, book);
        return book;
    }

    @Test
    public void marketStatusRules() {
        assertTrue(BookUpdateService.isMarketDown(BookUpdateService.MARKET_DOWN));
        assertFalse(BookUpdateService.isMarketDown(BookUpdateService.MARKET_FREE));
        assertTrue(BookUpdateService.isMarketFree(BookUpdateService.MARKET_FREE));
        assertFalse(BookUpdateService.isMarketFree(BookUpdateService.MARKET_NORMAL));
        assertTrue("an off-market book keeps its local state", BookUpdateService.keepsLocalMarketStatus(BookUpdateService.MARKET_DOWN));
        assertFalse(BookUpdateService.keepsLocalMarketStatus(BookUpdateService.MARKET_FREE));
    }

    @Test
    public void payStateIsWrittenAloneAndConfirmationOnlyThroughTheOrderPage() {
        BookInfo book = storeBook("b1", 2, 5, 1);
        BookUpdateService.updatePayState(ctx, BookDbUtil.getBookInfo(ctx, "b1"), false);
        BookInfo read = BookDbUtil.getBookInfo(ctx, "b1");
        assertEquals(2, read.payStatus);
        assertEquals(1, read.confirmStatus);
        assertEquals("5", read.time);

        BookUpdateService.updatePayState(ctx, book, true);
        assertEquals(2, BookDbUtil.getBookInfo(ctx, "b1").getLimitConfirmStatus());
        BookUpdateService.updatePayState(ctx, null, true);
    }

    @Test
    public void refreshChapterReloadsTheStoredRows() {
        BookInfo book = storeBook("b1", 2, 5, 1);
        CatelogInfo stored = new CatelogInfo("b1", "c1");
        stored.payUrl = "new";
        stored.ispay = "0";
        BookDbUtil.insertCatelog(ctx, stored);
        BookInfo changed = new BookInfo();
        changed.bookid = "b1";
        changed.marketId = "m2";
        BookDbUtil.updateBook(ctx, changed);

        CatelogInfo chapter = new CatelogInfo("b1", "c1");
        chapter.payUrl = "old";
        BookUpdateService.refreshChapter(ctx, book, chapter);
        assertEquals("new", chapter.payUrl);
        assertEquals("0", chapter.ispay);
        assertEquals("m2", book.marketId);
    }

    @Test
    public void shelfHelpersListTheOnlineShelfBooksNewestFirst() {
        storeBook("b1", 2, 10, 1);
        storeBook("/sdcard/a.txt", 2, 30, 2);
        storeBook("b2", 2, 20, 1);
        storeBook("b3", 1, 40, 1);
        assertEquals("b2,b1", BookShelfHelper.getShelfBookId(ctx));
        assertEquals(2, BookShelfHelper.getSyncData(ctx).size());
        BookUpdateService.setUpdateFlag(0);
        assertEquals(0, BookShelfHelper.getUpdateType(ctx));
    }
}

/*
 * Database-level tests of the BookUpdateService and BookShelfHelper helpers, with no server
 * involved. storeBook writes a book row with pay and confirm status 1. reply turns a hand-built
 * JSON detail answer into the bean that addBook and saveChapterList read. The tests check which
 * fields each helper writes or keeps: pay state, refreshed chapter rows, shelf listing and order,
 * and merged chapter lists.
 */
package com.tormedex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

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
        // The predicates pair up: the down status is down and not free, the free status is free
        // and not down, and only the down status keeps the local market state.
        assertTrue(BookUpdateService.isMarketDown(BookUpdateService.MARKET_DOWN));
        assertFalse(BookUpdateService.isMarketDown(BookUpdateService.MARKET_FREE));
        assertTrue(BookUpdateService.isMarketFree(BookUpdateService.MARKET_FREE));
        assertFalse(BookUpdateService.isMarketFree(BookUpdateService.MARKET_DOWN));
        assertTrue("an off-market book keeps its local state", BookUpdateService.keepsLocalMarketStatus(BookUpdateService.MARKET_DOWN));
        assertFalse(BookUpdateService.keepsLocalMarketStatus(BookUpdateService.MARKET_FREE));
    }

    @Test
    public void payStateIsWrittenAloneAndConfirmationOnlyThroughTheOrderPage() {
        BookInfo book = storeBook("b1", 2, 5, 1);
        // Given a freshly read row and false, only payStatus becomes 2; confirmStatus and time
        // keep their stored values.
        BookUpdateService.updatePayState(ctx, BookDbUtil.getBookInfo(ctx, "b1"), false);
        BookInfo read = BookDbUtil.getBookInfo(ctx, "b1");
        assertEquals(2, read.payStatus);
        assertEquals(1, read.confirmStatus);
        assertEquals("5", read.time);

        // With true, the limited confirmation status becomes 2. A null book is accepted without an
        // exception.
        BookUpdateService.updatePayState(ctx, book, true);
        assertEquals(2, BookDbUtil.getBookInfo(ctx, "b1").getLimitConfirmStatus());
        BookUpdateService.updatePayState(ctx, null, true);
    }

    @Test
    public void refreshChapterReloadsTheStoredRows() {
        // The stored chapter row and the stored book differ from the in-memory objects, so the
        // assertions show refreshChapter copying the stored values back into both.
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
        // Only b1 and b2 are shelf books from the online source: the path-named book has bookfrom
        // 2 and b3 has isAddBook 1. They are listed by time, newest first, so 20 comes before 10.
        storeBook("b1", 2, 10, 1);
        storeBook("/sdcard/a.txt", 2, 30, 2);
        storeBook("b2", 2, 20, 1);
        storeBook("b3", 1, 40, 1);
        assertEquals("b2,b1", BookShelfHelper.getShelfBookId(ctx));
    }

    /** 书籍详情的应答：b9，章节 ids，ids 中以 * 结尾的收费 */
    private static BookInfoResBeanInfo.BookInfoResBean reply(String... ids) throws Exception {
        StringBuilder chapters = new StringBuilder();
        for (String id : ids) {
            String plain = id.replace("*", "");
            // A starred id becomes isCharge "1"; for example, reply("1", "2*") gives a free
            // chapter 1 and a charged chapter 2, whose payUrl values are "pay1" and "pay2".
            chapters.append(chapters.length() > 0 ? "," : "").append("{\"chapterId\":\"").append(plain)
                    .append("\",\"chapterName\":\"章").append(plain).append("\",\"isCharge\":\"")
                    .append(id.endsWith("*") ? "1" : "0").append("\",\"payUrl\":\"pay").append(plain).append("\"}");
        }
        return new BookInfoResBeanInfo().parseJSON(new JSONObject("{\"pri\":{\"book\":{\"bookId\":\"b9\",\"bookName\":\"九\","
                + "\"coverWap\":\"http://x/9.png\",\"marketStatus\":2},\"chapters\":[" + chapters + "]}}")).getBookInfoBean();
    }

    @Test
    public void addBookPutsItOnTheShelfAndSavedChapterListsKeepTheLocalState() throws Exception {
        BookInfoResBeanInfo.BookInfoResBean bean = reply("1", "2*");
        BookShelfHelper.addBook(ctx, bean.getBookChapterBeanList(), bean.getBookDetailInfoResBean(), true,
                bean.getBookChapterBeanList().get(0));
        BookInfo book = BookDbUtil.getBookInfo(ctx, "b9");
        assertEquals(2, book.isAddBook);
        assertEquals("1", book.currentCatelogId);
        // The detail answer carries marketStatus 2, and after addBook the stored book holds the
        // free status.
        assertEquals(BookUpdateService.MARKET_FREE, book.marketStatus);
        // The free chapter is stored with ispay "1" and the charged one with "0".
        assertEquals("1", BookDbUtil.getCatelog(ctx, "b9", "1").ispay);
        assertEquals("0", BookDbUtil.getCatelog(ctx, "b9", "2").ispay);

        // Marks chapter 2 as downloaded and paid ("0"), moves reading progress to chapter 2 and
        // takes the book off the shelf, so the next steps can show which local state survives.
        CatelogInfo state = new CatelogInfo("b9", "2");
        state.isdownload = "0";
        state.isalreadypay = "0";
        BookDbUtil.updateCatelogInfo(ctx, state);
        book.currentCatelogId = "2";
        BookDbUtil.updateBook(ctx, book);
        BookDbUtil.removeFromShelf(ctx, Arrays.asList(book));

        bean = reply("1", "2*", "3*");
        // Saving a longer list keeps chapter 2's local flags, adds chapter 3 after it, and stores
        // the new chapter as not downloaded ("1").
        BookUpdateService.saveChapterList(ctx, book, null, 1, bean.getBookChapterBeanList());
        assertEquals("0", BookDbUtil.getCatelog(ctx, "b9", "2").isalreadypay);
        assertEquals("0", BookDbUtil.getCatelog(ctx, "b9", "2").isdownload);
        assertEquals("3", BookDbUtil.getNextCatalog(ctx, "b9", "2").catelogid);
        assertEquals("1", BookDbUtil.getCatelog(ctx, "b9", "3").isdownload);

        // Adding the book again puts it back on the shelf, but the stored progress stays on
        // chapter 2 even though chapter 1 is passed as the chapter to read.
        BookShelfHelper.addBook(ctx, bean.getBookChapterBeanList(), bean.getBookDetailInfoResBean(), true,
                bean.getBookChapterBeanList().get(0));
        assertEquals("the reading progress stays", "2", BookDbUtil.getBookInfo(ctx, "b9").currentCatelogId);
        assertEquals(2, BookDbUtil.getBookInfo(ctx, "b9").isAddBook);
    }
}

/*
 * Exercises how BookDbUtil stores and queries books, chapters, bookmarks, cached replies and
 * payments. The helpers insert known rows: book saves its time as a string together with a shelf
 * flag, chapters adds chapters c1..cN at positions 0, 100, 200 and so on, and ids turns a result
 * list into space-separated ids so that order can be checked in one assertion. Each test builds
 * its rows and then checks partial updates, shelf orders, edge lookups, pay-flag counts, bookmark
 * matching, reply caching, monthly pay sums, local file import or recent reading.
 */
package com.tormedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tormedex.activity.reader.BookMark;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.bean.PayRecordBeanInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookDbUtilTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The tests below treat isAddBook 2 as being on the shelf and 1 as being off it; bookfrom is
     * always 1 here.
     */
    private BookInfo book(String id, String name, long time, int isAddBook) {
        BookInfo book = new BookInfo();
        book.bookid = id;
        book.bookname = name;
        book.time = "" + time;
        book.isAddBook = isAddBook;
        book.bookfrom = 1;
        BookDbUtil.insertBook(ctx, book);
        return book;
    }

    /** 章节 c1..cN，ispay/isalreadypay/isdownload 逐章给出，null 表示不设 */
    private void chapters(String bookid, String[] ispay, String[] bought, String[] downloaded) {
        for (int i = 0; i < ispay.length; i++) {
            CatelogInfo c = new CatelogInfo(bookid, "c" + (i + 1));
            c.catelogname = "第" + (i + 1) + "章";
            c.ispay = ispay[i];
            c.isalreadypay = bought[i];
            c.isdownload = downloaded[i];
            // Each chapter starts 100 after the one before, so c1 is at 0, c2 at 100 and c3 at
            // 200, and the position lookups depend on these offsets.
            c.currentPos = i * 100;
            BookDbUtil.insertCatelog(ctx, c);
        }
    }

    private static String ids(List<?> items) {
        StringBuilder sb = new StringBuilder();
        for (Object o : items) {
            // Each item must be a BookInfo or a CatelogInfo; any other type fails the cast.
            sb.append(o instanceof BookInfo ? ((BookInfo) o).bookid : ((CatelogInfo) o).catelogid).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void bookAndChaptersRoundTripAndPartialUpdatesKeepTheRest() {
        // b1 first gets a reading chapter and a market status through a full update, so the later
        // partial update has something to keep.
        BookInfo b = book("b1", "书一", 5, 2);
        b.currentCatelogId = "c1";
        b.marketStatus = 2;
        BookDbUtil.updateBook(ctx, b);
        chapters("b1", new String[]{"1", "0"}, new String[]{null, "1"}, new String[]{"0", "1"});

        // This BookInfo carries only bookid and time, and updating with it must change time alone,
        // leaving the name, shelf flag, market status and current chapter as they were.
        BookInfo time = new BookInfo();
        time.bookid = "b1";
        time.time = "99";
        BookDbUtil.updateBook(ctx, time);
        BookInfo read = BookDbUtil.getBookInfo(ctx, "b1");
        assertEquals("99", read.time);
        assertEquals("书一", read.bookname);
        assertEquals(2, read.isAddBook);
        assertEquals(2, read.marketStatus);
        assertEquals("c1", read.currentCatelogId);

        // The same rule holds for chapters: only isdownload changes on c2, and its name, ispay and
        // position 100 from the chapters helper stay.
        CatelogInfo flag = new CatelogInfo("b1", "c2");
        flag.isdownload = "0";
        BookDbUtil.updateCatelogInfo(ctx, flag);
        CatelogInfo c2 = BookDbUtil.getCatelog(ctx, "b1", "c2");
        assertEquals("0", c2.isdownload);
        assertEquals("第2章", c2.catelogname);
        assertEquals("0", c2.ispay);
        assertEquals(100, c2.currentPos);
        // The current chapter follows the book's currentCatelogId, which is c1.
        assertEquals("c1", BookDbUtil.getCurrentCatelog(ctx, "b1").catelogid);
        assertEquals("c1 c2", ids(BookDbUtil.getCatelogList(ctx, "b1")));
        // An unknown book or chapter id gives null, not an empty object.
        assertNull(BookDbUtil.getBookInfo(ctx, "none"));
        assertNull(BookDbUtil.getCatelog(ctx, "b1", "none"));
    }

    @Test
    public void shelfListsInTheOrdersTheShelfAsks() {
        // The database starts empty in each test, so the shelf is empty here.
        assertTrue(BookDbUtil.isShelfEmpty(ctx));
        book("b", "乙", 30, 2);
        book("a", "甲", 10, 2);
        book("c", "丙", 20, 2);
        book("gone", "丁", 40, 1);
        assertFalse(BookDbUtil.isShelfEmpty(ctx));
        // The default shelf list is neither in time order nor in insertion order; ordering by time
        // is newest first (b 30, c 20, a 10), the custom sort matches insertion order b a c here,
        // and only gone, with flag 1, is off the shelf.
        assertEquals("c b a", ids(BookDbUtil.getShelfBooks(ctx)));
        assertEquals("b c a", ids(BookDbUtil.getShelfBooksOrderBy(ctx, "time")));
        assertEquals("b a c", ids(BookDbUtil.getShelfBooksCustomSort(ctx)));
        assertEquals("gone", ids(BookDbUtil.getBooksNotInShelf(ctx)));

        // removeFromShelf keeps the row and sets isAddBook to 1, so b drops out of the shelf lists
        // while getBookInfo still finds it.
        BookDbUtil.removeFromShelf(ctx, Arrays.asList(BookDbUtil.getBookInfo(ctx, "b")));
        assertEquals("c a", ids(BookDbUtil.getShelfBooksOrderBy(ctx, "time")));
        assertEquals(1, BookDbUtil.getBookInfo(ctx, "b").isAddBook);
    }

    @Test
    public void neighbourLastAndByPositionLookupsStopAtTheEnds() {
        book("b1", "书", 1, 2);
        // Arrays of nulls give three chapters with no pay or download flags, at positions 0, 100
        // and 200.
        chapters("b1", new String[3], new String[3], new String[3]);
        assertEquals("c1", BookDbUtil.getPrevCatelogInfo(ctx, "b1", "c2").catelogid);
        // Lookups stop at the ends instead of wrapping: nothing comes before c1 and nothing after
        // c3, and an unknown book has no last chapter.
        assertNull(BookDbUtil.getPrevCatelogInfo(ctx, "b1", "c1"));
        assertEquals("c3", BookDbUtil.getNextCatalog(ctx, "b1", "c2").catelogid);
        assertNull(BookDbUtil.getNextCatalog(ctx, "b1", "c3"));
        assertEquals("c3", BookDbUtil.getLastCatelog(ctx, "b1").catelogid);
        assertNull(BookDbUtil.getLastCatelog(ctx, "none"));
        // From c3, a last argument of 0 returns the two chapters before it, c1 and c2, and 1
        // returns none; the test fixes only these two results.
        assertEquals("c1 c2", ids(BookDbUtil.getNearbyCatelogs(ctx, "b1", BookDbUtil.getCatelog(ctx, "b1", "c3"), 0)));
        assertEquals("", ids(BookDbUtil.getNearbyCatelogs(ctx, "b1", BookDbUtil.getCatelog(ctx, "b1", "c3"), 1)));
        // A position maps to the chapter whose start is at or below it: 150 and exactly 100 both
        // give c2 (start 100), the largest long gives c3 (start 200), and -1, below c1's start of
        // 0, gives null.
        assertEquals("c2", BookDbUtil.getCatelogByPos(ctx, "b1", 150).catelogid);
        assertEquals("c2", BookDbUtil.getCatelogByPos(ctx, "b1", 100).catelogid);
        assertEquals("c3", BookDbUtil.getCatelogByPos(ctx, "b1", Long.MAX_VALUE).catelogid);
        assertNull(BookDbUtil.getCatelogByPos(ctx, "b1", -1));
    }

    @Test
    public void chapterCounts() {
        book("b1", "书", 1, 2);
        // c1 免费已下载, c2 收费已下载未购, c3 收费已购未下载, c4 收费未购未下载, c5 免费未下载, c6 收费提示过
        chapters("b1", new String[]{"1", "0", "0", "0", "1", "0"}, new String[]{null, "1", "0", "1", null, "85"},
                new String[]{"0", "0", "1", null, null, "0"});
        // By the comment above, ispay "1" is free, isalreadypay "1" is not yet bought and
        // isdownload "0" is downloaded; the two unpaid chapters are c2 and c4, both charged with
        // isalreadypay "1", while c6's own value is counted apart by countChapters.
        assertEquals(2, BookDbUtil.countUnpaidChapters(ctx, "b1"));
        assertEquals(1, BookDbUtil.countChapters(ctx, "b1", "85"));
        assertEquals(2, BookDbUtil.countLimitChapters(ctx, "b1"));
        assertEquals(1, BookDbUtil.countConfirmedLimitChapters(ctx, "b1"));
        assertEquals(1, BookDbUtil.countChaptersAfter(ctx, BookDbUtil.getCatelog(ctx, "b1", "c3")));
        // c6 is the last chapter, so nothing follows it; c2 is the first chapter with ispay "0",
        // which getPayCatelog returns.
        assertEquals(0, BookDbUtil.countChaptersAfter(ctx, BookDbUtil.getCatelog(ctx, "b1", "c6")));
        assertEquals("c2", BookDbUtil.getPayCatelog(ctx, "b1").catelogid);
    }

    /**
     * showText is built from startPos, so a read-back shows which of two marks on the same path
     * was returned.
     */
    private BookMark mark(String bookId, String path, long start, int type, long endPos) {
        BookMark m = new BookMark();
        m.bookId = bookId;
        m.path = path;
        m.startPos = start;
        m.type = type;
        m.endPos = endPos;
        m.showText = "text" + start;
        return m;
    }

    @Test
    public void bookmarksAddFindAndDelete() {
        // The same user mark is saved twice, and after one delete below it no longer reads as
        // marked.
        BookDbUtil.saveBookMark(ctx, mark("b1", "/p", 10, 0, 0));
        BookDbUtil.saveBookMark(ctx, mark("b1", "/p", 10, 0, 0));
        // Both type-4 marks have endPos 18, and getBookMark returns the one starting at 40 rather
        // than 30.
        BookDbUtil.saveBookMark(ctx, mark("b1", "/p", 30, 4, 18));
        BookDbUtil.saveBookMark(ctx, mark("b1", "/p", 40, 4, 18));
        // The probe marks leave bookId null and still find the stored mark, matching on path,
        // start position and type.
        assertTrue(BookDbUtil.isBookMarked(ctx, mark(null, "/p", 10, 0, 0)));
        assertFalse("an end mark is no user bookmark", BookDbUtil.isBookMarked(ctx, mark(null, "/p", 40, 0, 0)));
        // For type-4 lookups the probe's startPos is 0, and what must match is the path, the type
        // and endPos.
        assertEquals(40, BookDbUtil.getBookMark(ctx, mark(null, "/p", 0, 4, 18)).startPos);
        assertNull("end marks are kept per text size", BookDbUtil.getBookMark(ctx, mark(null, "/p", 0, 4, 20)));

        BookDbUtil.deleteBookMark(ctx, mark(null, "/p", 10, 0, 0));
        assertFalse(BookDbUtil.isBookMarked(ctx, mark(null, "/p", 10, 0, 0)));
        // Deleting the user mark at 10 leaves the type-4 mark untouched.
        assertEquals("text40", BookDbUtil.getBookMark(ctx, mark(null, "/p", 0, 4, 18)).showText);
    }

    @Test
    public void deletingTheRecordsOfBooksOffTheShelfRemovesTheirBookmarksAndKeepsTheBooks() {
        // b1 is off the shelf and b2 is on it; each gets two chapters and one bookmark.
        book("b1", "书", 1, 1);
        book("b2", "书二", 1, 2);
        chapters("b1", new String[2], new String[2], new String[2]);
        chapters("b2", new String[2], new String[2], new String[2]);
        BookDbUtil.saveBookMark(ctx, mark("b1", "/p1", 10, 0, 0));
        BookDbUtil.saveBookMark(ctx, mark("b2", "/p2", 10, 0, 0));

        ArrayList<BookInfo> notOnShelf = BookDbUtil.getBooksNotInShelf(ctx);
        // Deleting the records of the off-shelf books removes only b1's bookmark, while b1's row,
        // its shelf flag and its two chapters stay, and b2 keeps everything.
        BookDbUtil.deleteBookRecords(ctx, notOnShelf);
        assertEquals(1, BookDbUtil.getBookInfo(ctx, "b1").isAddBook);
        assertEquals(2, BookDbUtil.getCatelogList(ctx, "b1").size());
        assertFalse(BookDbUtil.isBookMarked(ctx, mark(null, "/p1", 10, 0, 0)));
        assertEquals(2, BookDbUtil.getCatelogList(ctx, "b2").size());
        assertTrue(BookDbUtil.isBookMarked(ctx, mark(null, "/p2", 10, 0, 0)));
    }

    @Test
    public void httpCacheStoresAndReturnsAReplyByItsCode() {
        // Replies are keyed by request code, and a code never saved gives null.
        assertNull(BookDbUtil.getHttpCache(ctx, "119"));
        BookDbUtil.saveHttpCache(ctx, "119", "{\"a\":1}");
        BookDbUtil.saveHttpCache(ctx, "164", "{\"b\":2}");
        // Saving code 119 a second time replaces its reply rather than adding another, and code
        // 164 is left as it was.
        BookDbUtil.saveHttpCache(ctx, "119", "{\"a\":3}");
        assertEquals("{\"a\":3}", BookDbUtil.getHttpCache(ctx, "119").response);
        assertEquals("{\"b\":2}", BookDbUtil.getHttpCache(ctx, "164").response);
    }

    /**
     * A payment is a chapter row that has only a consume price and a pay time set.
     */
    private void paid(String bookid, String id, String price, String time) {
        CatelogInfo c = new CatelogInfo(bookid, id);
        c.cmConsumePrice = price;
        c.payTime = time;
        BookDbUtil.insertCatelog(ctx, c);
    }

    @Test
    public void payRecordsAreSummedPerBookAndMonth() {
        book("b1", "书一", 1, 2);
        book("b2", "书二", 1, 2);
        paid("b1", "c1", "2.5", "2026-05-03 10:00:00");
        paid("b1", "c2", "3.3", "2026-05-09 10:00:00");
        paid("b2", "c1", "1", "2026-05-20 10:00:00");
        paid("b2", "c2", "4", "2026-04-01 10:00:00");
        // A chapter with no price and no time is not a payment, so it adds no month.
        paid("b2", "c3", null, null);
        // Months come newest first, one entry per month however many payments fall in it.
        assertEquals(Arrays.asList("2026年05", "2026年04"), BookDbUtil.getPayRecordMonthList(ctx));

        // A month's list begins with a row of type 1 that carries the month, followed by one
        // summed row per book, b2 before b1; b1's payments of 2.5 and 3.3 add up to "5.8", and its
        // later pay time is kept as the last pay time.
        List<PayRecordBeanInfo> may = BookDbUtil.getPayRecordList(ctx, "2026年05");
        assertEquals(3, may.size());
        assertEquals(1, may.get(0).type);
        assertEquals("2026年05", may.get(0).getPayMonth());
        assertEquals("书二", may.get(1).getBookname());
        assertEquals("1", may.get(1).getSumPrice());
        assertEquals("书一", may.get(2).getBookname());
        assertEquals("5.8", may.get(2).getSumPrice());
        assertEquals("2026-05-09 10:00:00", may.get(2).getLastPayTime());
        // A month with no payments still gives a list of one row, not an empty list.
        assertEquals(1, BookDbUtil.getPayRecordList(ctx, "2026年03").size());
    }

    @Test
    public void localBooksAreStoredAsAnOpenedFileAndNotRewritten() {
        FileInformationBean file = new FileInformationBean();
        file.setFile(new File("/sdcard/书/红楼梦.txt"));
        BookDbUtil.addLocalBooks(ctx, new ArrayList<FileInformationBean>(Arrays.asList(file)));

        // The book id is the file's full path, so importing the same file again targets the same
        // row.
        BookInfo book = BookDbUtil.getBookInfo(ctx, "/sdcard/书/红楼梦.txt");
        assertEquals("红楼梦", book.bookname);
        assertEquals(2, book.bookfrom);
        assertEquals(2, book.format);
        assertEquals(2, book.isAddBook);
        assertEquals("0", book.currentCatelogId);
        assertEquals("drawable://" + R.drawable.aa_default_icon, book.coverurl);
        // The single chapter points at the file itself, is marked downloaded ("0") and opens at
        // position 0.
        CatelogInfo chapter = BookDbUtil.getCurrentCatelog(ctx, book.bookid);
        assertEquals("/sdcard/书/红楼梦.txt", chapter.path);
        assertEquals("0", chapter.isdownload);
        assertEquals(0, chapter.currentPos);

        // a book already stored keeps its reading place
        book.currentCatelogId = "120";
        BookDbUtil.updateBook(ctx, book);
        // Importing again must neither reset currentCatelogId nor add a second chapter.
        BookDbUtil.addLocalBooks(ctx, new ArrayList<FileInformationBean>(Arrays.asList(file)));
        assertEquals("120", BookDbUtil.getBookInfo(ctx, book.bookid).currentCatelogId);
        assertEquals(1, BookDbUtil.getCatelogList(ctx, book.bookid).size());
    }

    @Test
    public void recentBooksAreTheBooksReadNewestFirstFromStartForCount() {
        // a, b and c are marked as read through updateBook; b is off the shelf and still counts as
        // recent.
        for (BookInfo read : new BookInfo[]{book("a", "甲", 10, 2), book("b", "乙", 30, 1), book("c", "丙", 20, 2)}) {
            read.hasRead = 1;
            BookDbUtil.updateBook(ctx, read);
        }
        book("d", "丁", 40, 2); // never opened
        // Read books come newest first by time (b 30, c 20, a 10) and d, never read, is left out;
        // start 0 with count -1 returns them all, start 1 with count 1 returns c alone, and start
        // 3 is past the end, which gives an empty list.
        assertEquals("b c a", ids(BookDbUtil.getRecentBooks(ctx, 0, -1)));
        assertEquals("c", ids(BookDbUtil.getRecentBooks(ctx, 1, 1)));
        assertTrue(BookDbUtil.getRecentBooks(ctx, 3, -1).isEmpty());
    }
}

/*
 * Runs the book update checks against a local stub book server started on a free port. Before each
 * test the server address is stored in the app's network settings; the server stops only after
 * TestServices.awaitLoads. Each test first stores books flagged for updates together with their
 * chapter rows, then checks what the update calls write back to the database.
 */
package com.tormedex.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tormedex.TestServices;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookLatestChapterUpload;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.BookDbUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookUpdateServiceServerTest {

    private Context context;
    private BookServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 picks a free port, which getPort then reads back for the server address.
        server = BookServer.start(0);
        com.tormedex.net.NetApi.getInstance(context);
        NetConfigUtils.setServerIp(context, "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    /**
     * Chapter ids run from "1" to chapters, so the last stored chapter id equals the count.
     */
    private void storeBook(String id, int chapters) {
        BookInfo book = new BookInfo();
        book.bookid = id;
        book.isUpdate = 1;
        book.marketStatus = 1;
        BookDbUtil.insertBook(context, book);
        for (int i = 1; i <= chapters; i++) {
            BookDbUtil.insertCatelog(context, new CatelogInfo(id, String.valueOf(i)));
        }
    }

    @Test
    public void newChaptersAfterTheLastOneAreSavedAndMarkTheBook() {
        // With two chapters stored, the server supplies two more: checkChapters returns 2, sets
        // isUpdate to 2, and the new last chapter is "4".
        storeBook("1002", 2);
        assertEquals(2, BookUpdateService.checkChapters(context, "1002"));
        assertEquals(2, BookDbUtil.getBookInfo(context, "1002").isUpdate);
        CatelogInfo third = BookDbUtil.getCatelog(context, "1002", "3");
        assertEquals("第三章 照片", third.catelogname);
        // A new charged chapter is stored with ispay "0", while the existing chapter 2 keeps "1".
        assertEquals("charged", "0", third.ispay);
        assertEquals("1", BookDbUtil.getCatelog(context, "1002", "2").ispay);
        assertEquals("4", BookDbUtil.getLastCatelog(context, "1002").catelogid);
        // A successful check moves the book's next check time into the future.
        assertEquals(true, BookLatestChapterUpload.nextCheckTimeGet("1002") > System.currentTimeMillis());

        assertEquals("nothing new the second time", 0, BookUpdateService.checkChapters(context, "1002"));
        server.stop();
        // With the server stopped, the check returns 0 instead of throwing.
        assertEquals("server down", 0, BookUpdateService.checkChapters(context, "1002"));
    }

    @Test
    public void bookStatusComesFromTheServer() {
        storeBook("1001", 1);
        storeBook("1004", 1);
        BookUpdateService.readBookStatus(context, "1001");
        BookUpdateService.readBookStatus(context, "1004");
        // Book 1001 comes back finished with isEnd 2, and book 1004 comes back unfinished with the
        // free market status.
        assertEquals("finished", 2, BookDbUtil.getBookInfo(context, "1001").isEnd);
        assertEquals(1, BookDbUtil.getBookInfo(context, "1004").isEnd);
        assertEquals(BookUpdateService.MARKET_FREE, BookDbUtil.getBookInfo(context, "1004").marketStatus);
    }
}

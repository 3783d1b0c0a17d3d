/*
 * Drives the book detail screen under Robolectric against a stub BookServer, whose address is
 * written into NetConfigUtils before any activity is built. The screen loads its data off the main
 * thread, so each check polls: it sleeps, idles the main looper so that posted results reach the
 * views, and retries up to a bound. One test follows a known book from its header and paged
 * comments, through adding it to the shelf, to opening the reader twice. The other shows that an
 * unknown id brings up the retry panel. The static waitForRows helper is also used by other screen
 * tests.
 */
package com.tormedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.BookDbUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

    private Context context;
    private BookServer server;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 is passed and the real port is read back with getPort, so the address comes from
        // the running server rather than being fixed.
        server = BookServer.start(0);
        // Points the app's network layer at the stub server; because this runs in setup, it comes
        // before every activity the test builds.
        NetConfigUtils.setServerIp(context, "127.0.0.1:" + server.getPort());
        TestServices.bindPrepareService();
    }

    @After
    public void stopServer() throws Exception {
        // The server stops only after TestServices.awaitLoads returns, so it is still up for
        // whatever that call waits on.
        TestServices.awaitLoads();
        server.stop();
    }

    /** idles the main looper until the list holds count rows */
    static void waitForRows(ListView list, int count) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds. The loop stops early once the count
        // matches; if it never does, the assertion below reports the count that was reached.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(50);
            // Idling runs the callbacks that background loads have posted to the main looper;
            // without it those results would stay queued and the adapter would never change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void showsTheBookPagesItsCommentsAndPutsItOnTheShelf() throws Exception {
        Intent intent = new Intent(context, BookDetailActivity.class).putExtra("bookId", "1002");
        // setup() runs create, start and resume, so the activity starts its own load from the
        // bookId extra.
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        ListView comments = (ListView) activity.findViewById(R.id.listview_comment);
        // the first page of three comments and a "look more" row
        waitForRows(comments, 4);
        assertEquals("雨夜来信", ((TextView) activity.findViewById(R.id.textview_book_name)).getText().toString());
        assertEquals("连载中", ((TextView) activity.findViewById(R.id.textview_book_status)).getText().toString());
        assertEquals("共 4 章", ((TextView) activity.findViewById(R.id.textview_chapter_count)).getText().toString());
        // Row 3 is the load-more marker, appended after the three comments of the first page.
        assertTrue(((BookInfoResBeanInfo.CommentInfoBean) comments.getItemAtPosition(3)).isLoadMore());

        // A null view with position 3 and id 3 fires the list's item-click listener the way a tap
        // on the marker row would.
        comments.performItemClick(null, 3, 3);
        // the look-more row gives way to the fourth and last comment
        for (int i = 0; i < 100 && ((BookInfoResBeanInfo.CommentInfoBean) comments.getItemAtPosition(3)).isLoadMore(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still four rows: the marker is replaced by the single remaining comment rather than
        // having it appended.
        waitForRows(comments, 4);
        assertEquals("晴天", ((BookInfoResBeanInfo.CommentInfoBean) comments.getItemAtPosition(0)).getPerson());
        assertEquals("路过的", ((BookInfoResBeanInfo.CommentInfoBean) comments.getItemAtPosition(3)).getPerson());

        // The shelf state is read right after the click with no polling: isAddBook is 2, the
        // current catalog entry is chapter 1, and all four chapters are stored, matching the 共 4 章
        // header.
        activity.findViewById(R.id.button_add_shelf).performClick();
        assertEquals(2, BookDbUtil.getBookInfo(context, "1002").isAddBook);
        assertEquals("1", BookDbUtil.getBookInfo(context, "1002").currentCatelogId);
        assertEquals(4, BookDbUtil.getCatelogList(context, "1002").size());

        // 阅读：从书架记下的章节读起，先是第一章；读到第二章后再点，从第二章起
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (String chapter : new String[]{"1", "2"}) {
            activity.findViewById(R.id.button_read).performClick();
            Intent reader = null;
            // getNextStartedActivity removes the intent it returns, so each round checks for a new
            // start.
            for (int i = 0; i < 100 && (reader = shadowOf(activity).getNextStartedActivity()) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
            // The first pass expects chapter "1". The book's currentCatelogId is then saved as
            // "2", so the second click must open chapter "2".
            assertEquals(chapter, ((DocInfo) reader.getSerializableExtra("docInfo")).chapterId);
            BookInfo book = BookDbUtil.getBookInfo(context, "1002");
            book.currentCatelogId = "2";
            BookDbUtil.updateBook(context, book);
        }
    }

    @Test
    public void anUnknownBookShowsTheRetryPanel() throws Exception {
        Intent intent = new Intent(context, BookDetailActivity.class).putExtra("bookId", "9999");
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // isShown needs the panel and all its ancestors to be visible, so this waits until the
        // failed load has actually revealed it.
        for (int i = 0; i < 100 && !activity.findViewById(R.id.linear_load_retry).isShown(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.findViewById(R.id.linear_load_retry).isShown());
    }
}

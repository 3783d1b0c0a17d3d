/*
 * Tests the recently read books screen, which lists books the user has read whether or not they
 * are on the shelf, and lets a row add its book to the shelf. The helpers build state the way a
 * user would: detail opens a book page and waits for its title, read taps read and then opens and
 * pauses the reader, and settle idles the main looper in fixed rounds. The tests cover the listing
 * order with a successful add, an add that fails once the stub server is stopped, and the empty
 * screen, whose button sends the user to the main screen's store page.
 */
package com.tormedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.ak440622831.R;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.utils.BookDbUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class MyBookActivityTest {

    private BookServer server;
    private Application app;

    @Before
    public void host() throws Exception {
        server = BookServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
    }

    @After
    public void stop() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    private static void settle() throws InterruptedException {
        // Eight rounds of 100 ms, with no condition to check; used wherever the test has no single
        // state to poll for.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** the book's detail page, loaded */
    private BookDetailActivity detail(String id) throws Exception {
        Intent intent = new Intent(app, BookDetailActivity.class).putExtra("bookId", id);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        // Up to 50 settles, about 40 seconds, until the title has text, which shows that the
        // detail load has landed.
        for (int i = 0; i < 50 && ((TextView) detail.findViewById(R.id.textview_book_name)).length() == 0; i++) {
            settle();
        }
        return detail;
    }

    /** read from the detail page and left: the reader pauses */
    private void read(BookDetailActivity detail) throws Exception {
        detail.findViewById(R.id.button_read).performClick();
        Intent reader = null;
        // 读过的连载在后台订阅它待付费的章节（订购界面），跳过它
        for (int i = 0; i < 50 && (reader == null || !ReaderActivity.class.getName().equals(reader.getComponent().getClassName())); i++) {
            reader = shadowOf(detail).getNextStartedActivity();
            settle();
        }
        // Building the reader from the captured intent and pausing it is what these tests treat as
        // having read the book.
        Robolectric.buildActivity(ReaderActivity.class, reader).setup().pause();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheBooksReadNewestFirstAlsoOffTheShelfAndAddsOneToTheShelf() throws Exception {
        TestSignature.install();
        TestServices.bindPrepareService();
        // 1003 goes on the shelf but is never read, so it must not appear in the list.
        detail("1003").findViewById(R.id.button_add_shelf).performClick(); // never opened
        BookDetailActivity rain = detail("1002");
        rain.findViewById(R.id.button_add_shelf).performClick();
        read(rain);
        read(detail("1001")); // not put on the shelf
        Robolectric.buildActivity(MainActivity.class).setup(); // the shelf loads
        settle();
        MyBookActivity activity = Robolectric.buildActivity(MyBookActivity.class).setup().get();
        settle();
        ListView list = (ListView) activity.findViewById(R.id.listview_my_book);
        // Two rows: 1001, read last and left off the shelf, comes first with 加入书架 (add to shelf);
        // 1002, read earlier and shelved, comes second with 继续阅读 (continue reading); 1003 is
        // absent.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("青石桥", text(first, R.id.tv_book_name));
        assertEquals("加入书架", text(first, R.id.tv_operate));
        assertEquals("雨夜来信", text(second, R.id.tv_book_name));
        assertEquals("继续阅读", text(second, R.id.tv_operate));

        // Clicking the operate area of the first row adds 1001. The toast reports success, the
        // label on that same row view switches, isAddBook becomes 2 and its three chapters are
        // saved.
        first.findViewById(R.id.rl_operate).performClick();
        settle();
        assertEquals("加入书架成功", ShadowToast.getTextOfLatestToast());
        assertEquals("继续阅读", text(first, R.id.tv_operate));
        assertEquals(2, BookDbUtil.getBookInfo(app, "1001").isAddBook);
        assertEquals(3, BookDbUtil.getCatelogList(app, "1001").size());
    }

    @Test
    public void aFailedAddSaysSoAndLeavesTheBookOffTheShelf() throws Exception {
        // Fetches 1001 straight from the stub server through NetApi and stores it with
        // BookShelfHelper, then marks it read. This gives an off-shelf read book without going
        // through the reader.
        BookInfoResBeanInfo.BookInfoResBean res = NetApi.getInstance(app).getBookInfo("1001", 1).getBookInfoBean();
        BookShelfHelper.addBook(app, res.getBookChapterBeanList(), res.getBookDetailInfoResBean(), false,
                res.getBookChapterBeanList().get(0)); // read from the store, as the reader leaves it
        BookInfo read = BookDbUtil.getBookInfo(app, "1001");
        read.hasRead = 1;
        BookDbUtil.updateBook(app, read);
        MyBookActivity activity = Robolectric.buildActivity(MyBookActivity.class).setup().get();
        settle();
        ListView list = (ListView) activity.findViewById(R.id.listview_my_book);
        View row = list.getAdapter().getView(0, null, list);
        // The server is stopped after the row is built but before the click, so the add's network
        // request fails.
        server.stop(); // the network fails
        row.findViewById(R.id.rl_operate).performClick();
        settle();
        assertEquals("加入书架失败", ShadowToast.getTextOfLatestToast());
        assertEquals("加入书架", text(row, R.id.tv_operate));
        // isAddBook stays at 1, the value the book was stored with before the failed add.
        assertEquals(1, BookDbUtil.getBookInfo(app, "1001").isAddBook);
    }

    @Test
    public void withNothingReadItSendsTheUserToTheStore() throws Exception {
        TestSignature.install();
        TestServices.bindPrepareService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.findViewById(R.id.relative_mybook).performClick(); // side menu 最近阅读
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyBookActivity activity = Robolectric.buildActivity(MyBookActivity.class, intent).setup().get();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_read_book).getVisibility());
        activity.findViewById(R.id.bt_no_data_mybook).performClick(); // 去书城逛逛
        settle();
        // Page 2 of the sliding menu is the store page, the same index that openBookStore gives in
        // ShellJobsTest, and the recent-books screen finishes itself.
        assertEquals(2, main.getSlidingMenu().getCurrentItem());
        assertTrue(activity.isFinishing());
    }
}

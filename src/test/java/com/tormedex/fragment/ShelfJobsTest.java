package com.tormedex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.activity.UpLoadActivity;
import com.tormedex.activity.reader.ReaderActivity;
import com.tormedex.adapter.BookShelfAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.dialog.BookShelfDetailDialog;
import com.tormedex.dialog.LackStorageDialog;
import com.tormedex.dialog.LoadingDialog;
import com.tormedex.dialog.SearchBookDialog;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.StorageUtils;
import com.tormedex.view.BookView;
import com.tormedex.view.ShelfActivityView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    private BookServer server;
    private Application app;

    @Before
    public void host() throws Exception {
        server = BookServer.start(0);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(StorageUtils.getStorageRoot(), 262144, 131072, 131072);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        TestSignature.install();
        TestServices.bindPrepareService();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** background requests come back, animations end, and the shelf's 1 s tap guard passes */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** a book put on the shelf as the store does it (157), read from its first chapter */
    private void addBook(String id) throws Exception {
        BookInfoResBeanInfo.BookInfoResBean res = NetApi.getInstance(app).getBookInfo(id, 1).getBookInfoBean();
        BookShelfHelper.addBook(app, res.getBookChapterBeanList(), res.getBookDetailInfoResBean(), true,
                res.getBookChapterBeanList().get(0));
        SystemClock.sleep(10);
    }

    private File localBook(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write("第一章 开始".getBytes("UTF-8"));
        out.close();
        return file;
    }

    private MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** the i-th tile of the shelf (its tap area) */
    private static View tile(MainActivity main, int i) {
        List<View> tiles = new ArrayList<View>();
        ListView list = (ListView) main.findViewById(R.id.listview_shelf);
        for (int k = 0; k < list.getChildCount(); k++) {
            Object tag = list.getChildAt(k).getTag();
            if (tag instanceof BookShelfAdapter.ShelfRowHolder) {
                for (BookShelfAdapter.ShelfRowHolder.ShelfBookHolder slot : ((BookShelfAdapter.ShelfRowHolder) tag).rows) {
                    tiles.add((View) slot.coverView.getParent());
                }
            }
        }
        return tiles.get(i).findViewById(R.id.ivBookImg_click);
    }

    private static String shown(MainActivity main) {
        StringBuilder names = new StringBuilder();
        for (BookInfo book : main.frgShelf.homeShelfAdapter.getBooks()) {
            names.append(book.bookid == null ? book.bookname : book.bookid).append(' ');
        }
        return names.toString().trim();
    }

    private static boolean visible(MainActivity main, int tile, int id) {
        return ((View) tile(main, tile).getParent()).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheBooksNewestFirstFlagsThemAndChecksForUpdates() throws Exception {
        addBook("1001");
        addBook("1004");
        BookInfo read = new BookInfo();
        read.bookid = "1001";
        read.hasRead = 1; // read at chapter 1 of 3: behind the server
        BookDbUtil.updateBook(app, read);
        MainActivity main = main();

        assertEquals("1004 1001 add", shown(main));
        assertTrue(visible(main, 0, R.id.ivBookFreeFlag));
        assertEquals(2, BookDbUtil.getBookInfo(app, "1001").isUpdate);
        assertTrue(visible(main, 1, R.id.ivBookNewFlag));
        assertEquals("青石桥", ((TextView) ((View) tile(main, 1).getParent().getParent()).findViewById(R.id.vBook_text)).getText());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        // pulled down: checked again, but the notification comes once a day
        ListView list = (ListView) main.findViewById(R.id.listview_shelf);
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        settle();
        assertEquals(1, shadowOf(nm).size());
        assertEquals("1004 1001 add", shown(main));
    }

    @Test
    public void aTappedBookLoadsItsChapterOpensInTheReaderAndComesBackToTheFront() throws Exception {
        addBook("1001");
        addBook("1002");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        assertEquals("1002 1001 add", shown(main));

        tile(main, 1).performClick(); // 1001's first chapter is not on the device yet
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        DocInfo doc = (DocInfo) intent.getSerializableExtra("docInfo");
        assertEquals("1001", doc.bookId);
        assertTrue(new File(doc.path).exists());

        controller.pause().stop();
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        settle();
        reader.get().onKeyUp(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(reader.get().isFinishing());
        controller.restart().start().resume();
        settle();
        assertNull(BookView.openedBookView); // the cover closed
        assertEquals("1001 1002 add", shown(main));
    }
}

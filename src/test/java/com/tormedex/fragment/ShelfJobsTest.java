/*
 * Exercises the bookshelf on MainActivity against a stub book server, with external storage
 * mounted and storage stats registered so that free space looks ample. Books are put on the shelf
 * through NetApi and BookShelfHelper before the activity starts. shown() reads them back, listing
 * the adapter's books by id and the add tile by its name. Interactions go through tile(), which
 * finds a tile's tap area among the visible shelf rows. settle() alternates real sleeps with
 * looper idling so background loads and animations finish. Dialogs are found through ShadowDialog
 * and started screens through the activity's shadow.
 */
package com.tormedex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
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
import com.tormedex.bean.FileInformationBean;
import com.tormedex.dialog.BookShelfDetailDialog;
import com.tormedex.dialog.LackStorageDialog;
import com.tormedex.dialog.LoadingDialog;
import com.tormedex.dialog.SearchBookDialog;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.utils.AppConfigManager;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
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
        // Storage root stats: 262144 blocks in all, with 131072 free and available, half the
        // device; the full-device test re-registers it with one free block.
        ShadowStatFs.registerStats(StorageUtils.getStorageRoot(), 262144, 131072, 131072);
        // The server address is set before any activity is built, so the first requests already go
        // to the stub.
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        TestSignature.install();
        TestServices.bindPrepareService();
    }

    @After
    public void stop() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    /** background requests come back and animations end */
    private static void settle() throws InterruptedException {
        // Eight rounds of 100 ms real time and 300 ms looper time, 0.8 s real and 2.4 s of looper
        // time, with no condition to end early.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    /** a book put on the shelf as the store does it (157), read from its first chapter */
    private void addBook(String id) throws Exception {
        // Fetched from the stub server, as the store would get it.
        BookInfoResBeanInfo.BookInfoResBean res = NetApi.getInstance(app).getBookInfo(id, 1).getBookInfoBean();
        // The first chapter is passed as the one the book is read from.
        BookShelfHelper.addBook(app, res.getBookChapterBeanList(), res.getBookDetailInfoResBean(), true,
                res.getBookChapterBeanList().get(0));
        // Keeps successive adds apart in time, so the newest-first order the tests assert, such as
        // 1004 before 1001, does not depend on a tie.
        SystemClock.sleep(10);
    }

    /** marked read, as the reader leaves it */
    private void read(String id) {
        // Only the id and the read flag are set; the other fields keep their defaults when passed
        // to updateBook.
        BookInfo read = new BookInfo();
        read.bookid = id;
        read.hasRead = 1;
        BookDbUtil.updateBook(app, read);
    }

    private MainActivity main() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(1000); // the shelf drops taps in the first second (real time) after it resumes
        // Then lets the shelf's first loads and checks finish.
        settle();
        return main;
    }

    /** the i-th tile of the shelf (its tap area) */
    private static View tile(MainActivity main, int i) {
        List<View> tiles = new ArrayList<View>();
        ListView list = (ListView) main.findViewById(R.id.listview_shelf);
        // Only rows tagged with a ShelfRowHolder are book rows, and other children are skipped, so
        // index i counts tiles across rows in display order.
        for (int k = 0; k < list.getChildCount(); k++) {
            Object tag = list.getChildAt(k).getTag();
            if (tag instanceof BookShelfAdapter.ShelfRowHolder) {
                for (BookShelfAdapter.ShelfRowHolder.ShelfBookHolder slot : ((BookShelfAdapter.ShelfRowHolder) tag).slots) {
                    // The parent of a slot's cover view is the whole tile.
                    tiles.add((View) slot.coverView.getParent());
                }
            }
        }
        // Throws if fewer than i+1 tiles are on screen.
        return tiles.get(i).findViewById(R.id.ivBookImg_click);
    }

    private static String shown(MainActivity main) {
        StringBuilder names = new StringBuilder();
        for (BookInfo book : main.frgShelf.homeShelfAdapter.getBooks()) {
            // Entries without an id, such as the add tile, are listed by name, giving strings like
            // "1004 1001 add".
            names.append(book.bookid == null ? book.bookname : book.bookid).append(' ');
        }
        return names.toString().trim();
    }

    private static boolean visible(MainActivity main, int tile, int id) {
        // The flag is looked up in the whole tile, the tap area's parent, not in the tap area
        // itself.
        return ((View) tile(main, tile).getParent()).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** the shelf pulled down: its books are checked for updates */
    private static void pull(MainActivity main) throws InterruptedException {
        ListView list = (ListView) main.findViewById(R.id.listview_shelf);
        long t = SystemClock.uptimeMillis();
        // One gesture with the same timestamp throughout: down at y 100, a drag to y 500 and a
        // release there, a 400 px pull.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        // Lets the update check started by the pull finish.
        settle();
    }

    private static Dialog shownDialog(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing counts; a dismissed one of the same type is passed over.
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void showsTheBooksNewestFirstFlagsThemAndChecksForUpdates() throws Exception {
        addBook("1001");
        addBook("1004");
        read("1001"); // at chapter 1 of 3: behind the server
        MainActivity main = main();

        // The newest add comes first, with the add tile last.
        assertEquals("1004 1001 add", shown(main));
        // Tile 0 is book 1004, which shows the free flag.
        assertTrue(visible(main, 0, R.id.ivBookFreeFlag));
        // Value 2 is what the startup check records for 1001, which lags the server.
        assertEquals(2, BookDbUtil.getBookInfo(app, "1001").isUpdate);
        assertTrue(visible(main, 1, R.id.ivBookNewFlag));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification is posted for the update.
        assertEquals(1, shadowOf(nm).size());

        pull(main); // checked again, but the notification comes once a day
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void aTappedBookLoadsItsChapterOpensInTheReaderAndComesBackToTheFront() throws Exception {
        addBook("1001");
        addBook("1002");
        // Kept as a controller so the shelf can be paused, stopped and restarted around the
        // reader.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = controller.get();
        assertEquals("1002 1001 add", shown(main));

        tile(main, 1).performClick(); // 1001's first chapter is not on the device yet
        // A loading dialog shows while the chapter downloads.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        settle();
        // Once the chapter has loaded, the dialog closes and the reader is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        DocInfo doc = (DocInfo) intent.getSerializableExtra("docInfo");
        assertEquals("1001", doc.bookId);
        // The reader gets a chapter file that exists on the device.
        assertTrue(new File(doc.path).exists());

        // The shelf leaves the front, as it would when the reader opens.
        controller.pause().stop();
        ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        settle();
        // Back with a null event closes the reader.
        reader.get().onKeyUp(KeyEvent.KEYCODE_BACK, null);
        assertTrue(reader.get().isFinishing());
        reader.pause(); // as it closes: it saves the reading place and marks the book read
        // The shelf comes back; 1001, just read, moves ahead of 1002.
        controller.restart().start().resume();
        settle();
        assertNull(BookView.openedBookView); // the cover closed
        assertEquals("1001 1002 add", shown(main));
        pull(main); // read at chapter 1 of 3: behind the server
        assertTrue(visible(main, 0, R.id.ivBookNewFlag));
    }

    @Test
    public void manageModeSortsSelectsAndDeletesAfterTheConfirm() throws Exception {
        addBook("1002");
        addBook("1001");
        read("1002");
        MainActivity main = main();
        assertEquals("1001 1002 add", shown(main));
        // The main menu's manager entry switches the shelf to manage mode, where the title's right
        // button sorts.
        main.frgShelf.openMainMenu("");
        main.findViewById(R.id.relative_manager).performClick(); // 管理书架
        settle();
        TextView right = (TextView) main.findViewById(R.id.title_right);
        assertEquals("排序", right.getText().toString());
        right.performClick();
        // Sorting by name puts 1002 first; sorting by time below restores newest first.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vBookname).performClick();
        settle();
        assertEquals("1002 1001 add", shown(main));
        right.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vTime).performClick();
        settle();
        assertEquals("1001 1002 add", shown(main));

        TextView delete = (TextView) main.findViewById(R.id.button_shelf_delete);
        // Select-all toggles: the first tap selects both books and the second clears them, so the
        // delete label counts 2, then 0.
        main.findViewById(R.id.button_shelf_selectall).performClick();
        assertEquals("删除(2)", delete.getText().toString());
        main.findViewById(R.id.button_shelf_selectall).performClick();
        assertEquals("删除(0)", delete.getText().toString());
        // In manage mode a tap selects the tile instead of opening the book.
        tile(main, 1).performClick();
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        // Cancel in the confirm dialog keeps both books on the shelf.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_upload_cancle).performClick();
        assertEquals(2, BookDbUtil.getShelfBooks(app).size());
        delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_upload_delete).performClick();
        settle();
        assertEquals("1001 add", shown(main));
        assertEquals(1, BookDbUtil.getShelfBooks(app).size());
        BookInfo recent = BookDbUtil.getRecentBooks(app, 0, -1).get(0); // still in recent books, off the shelf
        assertEquals("1002", recent.bookid);
        assertEquals(1, recent.isAddBook);

        // Back leaves manage mode.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.frgShelf.isOpenManager());
        // A long press reopens manage mode with that tile already selected.
        tile(main, 0).performLongClick();
        assertTrue(main.frgShelf.isOpenManager());
        assertEquals("删除(1)", delete.getText().toString());
    }

    @Test
    public void theAddTileGoesToTheStoreOrToTheLocalImport() throws Exception {
        MainActivity main = main();
        assertEquals("add", shown(main));
        // The only tile is the add tile; tapping it asks where to add from.
        tile(main, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 书城
        settle();
        // Item 2 of the sliding menu is the store.
        assertEquals(2, main.getSlidingMenu().getCurrentItem());
        // Returns to the shelf before the second choice.
        main.frgShelf.openBookShelf("");
        settle();
        tile(main, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 本地导入
        // The import screen is started from a posted task, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpLoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shelfSearchFindsBooksByNameOrAuthorAndOpensOne() throws Exception {
        addBook("1001"); // 林远
        addBook("1002"); // 苏晴
        FileInformationBean local = new FileInformationBean();
        // An empty local text file whose name also matches the search word.
        local.setFile(new File(Environment.getExternalStorageDirectory(), "林间.txt"));
        new FileOutputStream(local.getFile()).close();
        BookDbUtil.addLocalBooks(app, new ArrayList<FileInformationBean>(Collections.singletonList(local)));
        MainActivity main = main();
        main.findViewById(R.id.bookshelf_search_icon).performClick();
        settle();
        SearchBookDialog dialog = (SearchBookDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext_search_book)).setText("林");
        ListView found = (ListView) dialog.findViewById(R.id.listview_search_book);
        // The local file and one store book match; the local one is listed first.
        assertEquals(2, found.getAdapter().getCount());
        assertEquals("林间", ((BookInfo) found.getAdapter().getItem(0)).bookname);
        assertEquals("青石桥", ((BookInfo) found.getAdapter().getItem(1)).bookname);
        // Opening the local book passes its file path to the reader and closes the dialog.
        found.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(local.getFile().getPath(), ((DocInfo) intent.getSerializableExtra("docInfo")).path);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noticesRunInTheMarqueePopTheBookAndShowABannerThatCloses() throws Exception {
        MainActivity main = main();
        // The book dialog pops up on start from the stub data; its positive button opens book
        // 1003.
        AlertDialog book = (AlertDialog) shownDialog(BookShelfDetailDialog.class);
        book.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 查看
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1003", shadowOf(main).getNextStartedActivity().getStringExtra("bookId"));

        TextView marquee = (TextView) main.findViewById(R.id.marqueeTextView_notice);
        // The marquee rotates its notices, so either one may be showing first.
        assertTrue(marquee.getText().toString().startsWith("《雨夜来信》") || marquee.getText().toString().startsWith("读书月"));
        marquee.setText("《雨夜来信》连载中，第四章已上线"); // the rotation reaches the book's notice
        // A notice naming a book opens that book's detail; the other notice opens the activity
        // page in CenterDetailActivity.
        marquee.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("bookId"));
        marquee.setText("读书月活动开始了，点这里看看");
        marquee.performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CenterDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("/page/activity"));

        ViewGroup root = (ViewGroup) main.findViewById(R.id.layout_root);
        // The banner is added as the root's last child.
        View banner = root.getChildAt(root.getChildCount() - 1);
        assertTrue(banner instanceof ShelfActivityView);
        assertNotNull(((ImageView) ((ViewGroup) banner).getChildAt(0)).getDrawable());
        assertTrue(banner.getHeight() * 4 < banner.getWidth()); // a strip
        assertEquals(root.getHeight(), banner.getBottom()); // at the shelf's foot
        ((ViewGroup) banner).getChildAt(1).performClick(); // ×
        // Closing detaches the banner from the layout.
        assertNull(banner.getParent());
    }

    @Test
    public void aPullBeforeTheShelfHasLoadedStopsRefreshing() throws Exception {
        List<Runnable> held = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // a slow device: the shelf's first load is still running
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pull(main);
        ListView list = (ListView) main.findViewById(R.id.listview_shelf);
        // The list's first header row wraps the refresh header; a height of 0 shows the pull did
        // not leave it refreshing.
        View header = ((ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).getChildAt(0);
        assertEquals(0, header.getLayoutParams().height);
        // The held tasks then run on the real pool, and the shelf loads with only the add tile.
        for (Runnable load : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(load);
        }
        settle();
        assertEquals("add", shown(main));
    }

    @Test
    public void aFailedUpdateCheckClosesItsLoadingBox() throws Exception {
        AppConfigManager.getInstance(app).setUserId("100001", "1"); // registered on an earlier run
        server.stop(); // the server can't be reached
        // The startup check fails against the stopped server.
        main();
        // No progress dialog is left showing after the failure.
        assertNull(shownDialog(ProgressDialog.class));
    }

    @Test
    public void aFullDeviceIsWarned() throws Exception {
        // Only one free and available block out of 262144.
        ShadowStatFs.registerStats(StorageUtils.getStorageRoot(), 262144, 1, 1);
        main();
        assertNotNull(shownDialog(LackStorageDialog.class));
    }
}

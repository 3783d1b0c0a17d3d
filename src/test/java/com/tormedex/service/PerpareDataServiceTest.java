/*
 * Drives PerpareDataService, created through Robolectric, against a local stub book server. setUp
 * stores two books: 1001 with three free chapters, and 1002 with four chapters of which 3 and 4
 * are charged. Recorder captures the load callbacks for one caller; TaskActivity, once registered
 * with ActivityListenerManager, receives the events of multi-chapter and whole-book downloads. The
 * helpers poll while idling the main looper, because results arrive as messages on it, and the
 * tests then check the callbacks, the chapter rows and the files written under bookDirectory.
 */
package com.tormedex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.ActivityListenerManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.FileUtil;
import com.dzpay.bean.MsgResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.BookServer;

/**
 * 章节的加载、支付和下载，通过服务按书架和阅读器的调用方式，对着替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class PerpareDataServiceTest {

    /**
     * The server is restarted inside stoppedServerFailsWithTheNetworkText, so tearDown stops
     * whichever instance is current.
     */
    BookServer server;
    PerpareDataService service;
    Application app;

    /** 记录回调的调用 */
    static class Recorder extends PerpareDataService.LoadCallback {
        final ArrayList<String> calls = new ArrayList<String>();

        /**
         * The level is handed to the base callback; the tests use 1 and 2, and
         * callbacksAreKeyedByBookAndChapterAndReaderCallersComeFirst shows level 2 being chosen
         * over level 1.
         */
        Recorder(int level) {
            super(level, (Activity) null);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }

        @Override
        public void onFinishForLoadChapters(CatelogInfo chapter) {
            calls.add("chapters:" + chapter.catelogid);
        }

        @Override
        public void onLoadFail(String msg, boolean istobepaid) {
            calls.add("fail:" + msg);
        }
    }

    /** 接收整本/多章下载事件的界面 */
    public static class TaskActivity extends Activity implements PerpareDataService.WholeTaskListener {
        final ArrayList<String> events = new ArrayList<String>();

        public void onDloadStart() {
            events.add("start");
        }

        public void onDloadFinished(LoadWholeORChaptersTaskInfo task) {
            events.add("finished " + task.getDownloadProgress());
        }

        public void onDloadError(String msg, LoadWholeORChaptersTaskInfo task) {
            events.add("error " + msg);
        }

        public void onDloadPublicLoadFail(String msg, LoadWholeORChaptersTaskInfo task) {
            events.add("fail " + msg);
        }

        public void onDloadPublicProgress(LoadWholeORChaptersTaskInfo task) {
            events.add("progress " + task.getDownloadProgress());
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted for the tests that write chapter files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = BookServer.start(0);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        // setupService creates the service and runs its creation lifecycle before any load is
        // started.
        service = Robolectric.setupService(PerpareDataService.class);
        addBook("1001", 1, "1", "2", "3");
        addBook("1002", 1, "1", "2", "3", "4");
    }

    @After
    public void tearDown() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    /** 书与章节入库；1002 的第 3、4 章收费 */
    void addBook(String bookId, int payWay, String... chapterIds) {
        BookInfo book = new BookInfo();
        book.bookid = bookId;
        book.bookname = "book" + bookId;
        book.bookfrom = 1;
        book.payWay = payWay;
        book.isAddBook = 2;
        book.currentCatelogId = chapterIds[0];
        BookDbUtil.insertBook(app, book);
        for (String id : chapterIds) {
            CatelogInfo c = new CatelogInfo(bookId, id);
            c.catelogname = "第" + id + "章";
            // Only chapters 3 and 4 of 1002 are charged; they carry a pay URL on the stub server,
            // and the free chapters have an empty one.
            boolean charged = "1002".equals(bookId) && Integer.parseInt(id) > 2;
            c.ispay = charged ? "0" : "1";
            // Both flags start at "1"; the assertions after a download or a payment expect "0", so
            // "1" here means not yet downloaded and not yet paid.
            c.isalreadypay = "1";
            c.isdownload = "1";
            c.payUrl = charged ? "http://127.0.0.1:" + server.getPort() + "/chapter/" + bookId + "/" + id + "?pay=1" : "";
            BookDbUtil.insertCatelog(app, c);
        }
    }

    BookInfo book(String id) {
        return BookDbUtil.getBookInfo(app, id);
    }

    CatelogInfo chapter(String bookId, String id) {
        return BookDbUtil.getCatelog(app, bookId, id);
    }

    /** 等到条件成立，期间执行主线程的消息 */
    void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The 20-second deadline fails the test instead of hanging it. The final idle runs
        // messages queued together with the change that met the condition.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns as soon as each recorder has at least one call, so a test that must rule out a
     * second call waits a little longer afterwards.
     */
    void awaitCalls(final Recorder... recorders) throws Exception {
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                for (Recorder r : recorders) {
                    if (r.calls.isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void freeChapterIsWrittenMarkedAndEachCallerToldOnce() throws Exception {
        Recorder shelf = new Recorder(2);
        Recorder reader = new Recorder(2);
        // Two callers request the same chapter 2 with different tasks, and each must be told
        // exactly once.
        service.startChapterLoad(book("1001"), chapter("1001", "2"), new ChapterLoadTask("3", book("1001")), shelf);
        service.startChapterLoad(book("1001"), chapter("1001", "2"), new ChapterLoadTask("1", book("1001")), reader);
        awaitCalls(shelf, reader);
        // The extra wait lets a late duplicate callback arrive before the lists are checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("finish"), shelf.calls);
        assertEquals(Arrays.asList("finish"), reader.calls);
        CatelogInfo c = chapter("1001", "2");
        assertEquals("0", c.isdownload);
        // A downloaded chapter is written to bookDirectory + bookId/chapterId.kf, and the file
        // begins with the chapter name.
        assertEquals(service.bookDirectory + "1001/2.kf", c.path);
        assertTrue(c.isAvailable());
        String text = FileUtil.readFile(c.path);
        assertTrue(text, text.startsWith("第2章\n"));
        assertTrue(text.contains("涨水") || text.length() > 10);
        // Once every caller has been told, no callback entry is left in the map.
        assertTrue(service.getChapterCallbacks().isEmpty());
    }

    @Test
    public void chargedChapterComesBackUnpaidAndStaysLocked() throws Exception {
        Recorder reader = new Recorder(2);
        service.startChapterLoad(book("1002"), chapter("1002", "3"), new ChapterLoadTask("1", book("1002")), reader);
        // 订购页已编入时由用户返回（未付费）
        long end = System.currentTimeMillis() + 20000;
        while (reader.calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent order = shadowOf(app).getNextStartedActivity();
            if (order != null) {
                Activity screen = (Activity) Robolectric.buildActivity(
                        Class.forName(order.getComponent().getClassName()).asSubclass(Activity.class), order).setup().get();
                screen.onBackPressed();
            }
            Thread.sleep(20);
        }
        awaitCalls(reader);
        // Leaving unpaid gives exactly one failure; the chapter stays unavailable and unpaid
        // ("1"), and no file is written.
        assertEquals(1, reader.calls.size());
        assertTrue(reader.calls.get(0), reader.calls.get(0).startsWith("fail:"));
        CatelogInfo c = chapter("1002", "3");
        assertFalse(c.isAvailable());
        assertEquals("1", c.isalreadypay);
        assertFalse(new File(service.bookDirectory + "1002/3.kf").exists());
    }

    @Test
    public void aPaidResultWritesTheChapterAndMarksItPaid() {
        MsgResult paid = new MsgResult(); // 支付替身只答未付；这里由测试自己给出付费成功的结果
        paid.what = MsgResult.SUCCESS;
        paid.map.put("chapter_content", "第3章\n正文不少");
        CatelogInfo c = chapter("1002", "3"); // 没有 isNewPayUrl
        // The listener is run directly with the success result; the chapter_content it carries is
        // written out, and the chapter becomes available and is marked paid ("0").
        new PayResultListener(service, null, c, null, c.payUrl, "1", false).execute(paid);
        assertTrue(chapter("1002", "3").isAvailable());
        assertEquals("0", chapter("1002", "3").isalreadypay);
    }

    @Test
    public void tenChaptersDownloadTheFreeOnesAndReportProgressAndEnd() throws Exception {
        // The screen is registered so it receives the download events, and it is unregistered at
        // the end so it does not leak into other tests.
        TaskActivity screen = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ActivityListenerManager.getInstance().onActivityCreate(screen);
        Recorder reader = new Recorder(2);
        // A 10-chapter load from chapter 1 of 1002 fetches only the two free chapters, so progress
        // reads 50% and then 100%, and the reader hears only about chapter 1.
        service.loadChapter(book("1002"), chapter("1002", "1"), 10, true, false, new ChapterLoadTask("4", book("1002")), reader);
        awaitCalls(reader);

        assertEquals(Arrays.asList("chapters:1"), reader.calls);
        assertEquals(Arrays.asList("start", "progress 50%", "progress 100%", "finished 100%"), screen.events);
        assertTrue(chapter("1002", "1").isAvailable());
        assertTrue(chapter("1002", "2").isAvailable());
        assertFalse(chapter("1002", "3").isAvailable());
        // A finished multi-chapter task is removed from the task list.
        assertTrue(service.getWholeTaskList().isEmpty());
        ActivityListenerManager.getInstance().onActivityDestroy(screen);
    }

    @Test
    public void wholeBookFromTheCatalogueDownloadsEveryChapter() throws Exception {
        TaskActivity screen = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ActivityListenerManager.getInstance().onActivityCreate(screen);
        // After the download starts, progress is hidden, and the test waits until the task list is
        // empty.
        service.downloadFollowingChapters(book("1001"), chapter("1001", "1"));
        service.hideAllProgress();
        await(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return service.getWholeTaskList().isEmpty();
            }
        });
        // The short wait and idle let the finish event be delivered after the task list empties.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // 隐藏进度后只收到开始和结束
        assertEquals(Arrays.asList("start", "finished 100%"), screen.events);
        for (String id : new String[] { "1", "2", "3" }) {
            assertTrue(id, chapter("1001", id).isAvailable());
        }
        ActivityListenerManager.getInstance().onActivityDestroy(screen);
    }

    @Test
    public void missingChapterFailsWithTheDownloadErrorText() throws Exception {
        // Chapter 99 is stored locally but does not exist on the stub server, so the load fails
        // with the download-error text and the chapter stays unavailable.
        CatelogInfo missing = new CatelogInfo("1001", "99");
        missing.catelogname = "第99章";
        missing.ispay = "1";
        BookDbUtil.insertCatelog(app, missing);
        Recorder reader = new Recorder(2);
        service.startChapterLoad(book("1001"), missing, new ChapterLoadTask("1", book("1001")), reader);
        awaitCalls(reader);
        assertEquals(Arrays.asList("fail:" + app.getString(R.string.download_chapter_error)), reader.calls);
        assertFalse(chapter("1001", "99").isAvailable());
    }

    @Test
    public void stoppedServerFailsWithTheNetworkText() throws Exception {
        // With the server stopped, the load fails with the network text; a new server is started
        // afterwards because tearDown calls stop on the current one.
        server.stop();
        Recorder reader = new Recorder(2);
        service.startChapterLoad(book("1001"), chapter("1001", "1"), new ChapterLoadTask("1", book("1001")), reader);
        awaitCalls(reader);
        assertEquals(Arrays.asList("fail:" + app.getString(R.string.net_work_notcool)), reader.calls);
        server = BookServer.start(0);
    }

    @Test
    public void callbacksAreKeyedByBookAndChapterAndReaderCallersComeFirst() {
        // Callbacks are looked up by "bookId_chapterId". While only the level-1 caller is listed
        // it is returned, but once a level-2 caller joins, only that caller is returned.
        Recorder shelf = new Recorder(1);
        Recorder reader = new Recorder(2);
        ArrayList list = new ArrayList();
        list.add(shelf);
        service.getChapterCallbacks().put("1001_2", list);
        assertEquals(Arrays.asList(shelf), service.getCallbacksList(new CatelogInfo("1001", "2")));
        list.add(reader);
        assertEquals(Arrays.asList(reader), service.getCallbacksList(new CatelogInfo("1001", "2")));
        assertTrue(service.getCallbacksList(new CatelogInfo("1002", "2")).isEmpty());
        // Book 10012 with an empty chapter id forms the key "10012_", which does not match
        // "1001_2" even though the two ids run together to the same digits.
        assertTrue(service.getCallbacksList(new CatelogInfo("10012", "")).isEmpty());
    }

    @Test
    public void chapterFileCountsAsPresentOnlyAboveTenBytes() {
        String dir = service.bookDirectory + "1001";
        // The first file holds several characters and the second a single one, on either side of
        // the size threshold named by the test.
        FileUtil.writeFile("第1章\n正文不少", dir + "/1.kf");
        FileUtil.writeFile("短", dir + "/2.kf");
        // The scan returns true. The larger file's chapter becomes available with that file's
        // path, while the small file's chapter stays unavailable with a null path.
        assertTrue(service.scanDownloadedChapters(dir, "1001", new ArrayList(Arrays.asList("1.kf", "2.kf")), null));
        assertTrue(chapter("1001", "1").isAvailable());
        assertEquals(dir + "/1.kf", chapter("1001", "1").path);
        assertFalse(chapter("1001", "2").isAvailable());
        assertNull(chapter("1001", "2").path);
    }

    @Test
    public void errorCodesMapToTheirTexts() {
        // Codes 407, 408, 501, 502 and 510 each map to their own text, and code 0 gets the generic
        // load-failure text.
        assertEquals(app.getString(R.string.preload_sdcard_notexist), service.getErrorMessage(407));
        assertEquals(app.getString(R.string.book_down_shelf), service.getErrorMessage(408));
        assertEquals(app.getString(R.string.net_work_notcool), service.getErrorMessage(501));
        assertEquals(app.getString(R.string.net_work_notuse), service.getErrorMessage(502));
        assertEquals(app.getString(R.string.download_chapter_error), service.getErrorMessage(510));
        assertEquals(app.getString(R.string.preload_load_fail), service.getErrorMessage(0));
    }
}

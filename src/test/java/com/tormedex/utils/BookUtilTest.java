/*
 * Drives BookUtil.downLoadBook against a local stub BookServer and checks the toasts the user sees
 * and whether the book file exists afterwards. External storage is set to mounted before the
 * server starts, and teardown waits for pending loads through TestServices before stopping the
 * server, so that no download is still running against a stopped server.
 */
package com.tormedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.tormedex.TestServices;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BookServer;

/**
 * 书城热门条目的整本书下载：没有地址、下载失败、下载完成
 */
@RunWith(RobolectricTestRunner.class)
public class BookUtilTest {

    BookServer server;

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The test reads the real port back with getPort, so start(0) does not fix one.
        server = BookServer.start(0);
    }

    @After
    public void stopServer() throws Exception {
        TestServices.awaitLoads();
        server.stop();
    }

    /**
     * Polls up to 1000 times, 20 ms apart (about 20 seconds), and idles the main looper each round
     * so that toasts posted from background work get shown; on timeout the final assert reports
     * the last toast seen.
     */
    void awaitToast(String text) throws Exception {
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsTheBookFileOnlyFromAnAddressThatAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String base = "http://127.0.0.1:" + server.getPort();

        // With no download address, the download is refused at once with a toast.
        BookUtil.downLoadBook(activity, "1001", "书一", null, null, "1");
        awaitToast("这本书暂时不能下载");

        // A path the server does not serve ends in a failure toast and leaves no file for the
        // book.
        BookUtil.downLoadBook(activity, "1001", "书一", null, base + "/files/none.epub", "0");
        awaitToast("《书一》下载失败，请稍后再试");
        assertFalse(BookUtil.isEpubExist(null, null, "1001"));

        // The served cover image is downloaded as the book; the start toast is already there right
        // after the call, and the completion toast comes only after the looper has run.
        BookUtil.downLoadBook(activity, "1001", "书一", null, base + "/files/covers/1001.png", "1");
        assertEquals("开始下载《书一》", ShadowToast.getTextOfLatestToast());
        awaitToast("《书一》下载完成");
        assertTrue(BookUtil.isEpubExist(null, null, "1001"));
        // Passing "other" as the second argument finds no file for the same book id.
        assertFalse(BookUtil.isEpubExist(null, "other", "1001"));
    }
}

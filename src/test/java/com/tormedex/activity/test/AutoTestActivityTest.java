/*
 * Drives AutoTestActivity, the screen that steps through stored books on a timer and downloads a
 * test package. The first test inserts books, starts the walk with the toggle button and follows
 * it through the log TextView. It reaches the private worker thread by reflection to see it pause
 * and end. The second test points the network config at a local BookServer stub and watches the
 * download status line. waitFor links the background work to the assertions by idling the main
 * looper while it polls a view's text.
 */
package com.tormedex.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.BookDbUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {

    @Before
    public void bindService() {
        // Each test needs the prepare service bound before an activity is built.
        TestServices.bindPrepareService();
    }

    /**
     * Set by each test so waitFor can find views on the current screen.
     */
    AutoTestActivity activity;

    /**
     * Only id and name are filled, and together they make up each row of the book list.
     */
    static BookInfo book(String id, String name) {
        BookInfo book = new BookInfo();
        book.bookid = id;
        book.bookname = name;
        return book;
    }

    /** idles the main looper until the text starts (or no longer starts) with prefix */
    String waitFor(int viewId, String prefix, boolean starts) throws InterruptedException {
        TextView view = (TextView) activity.findViewById(viewId);
        // Gives up after 100 rounds of 50 ms, about five seconds, and returns whatever text is
        // shown then, so callers must assert on the result themselves.
        for (int i = 0; i < 100 && view.getText().toString().startsWith(prefix) != starts; i++) {
            Thread.sleep(50);
            // Idling after each sleep lets UI updates posted by the worker thread run before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void walksTheStoredBooksWithTheTypedDelayPausingResumingAndStopping() throws Exception {
        BookDbUtil.insertBook(RuntimeEnvironment.getApplication(), book("11", "甲"));
        BookDbUtil.insertBook(RuntimeEnvironment.getApplication(), book("12", "乙"));
        activity = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
        // Rows follow insertion order as id:name, and both fresh books end in " | 0".
        assertEquals("测试图书列表\n11:甲 | 0\n12:乙 | 0", activity.tv_booklist.getText().toString());
        // The delay fields are filled before the toggle is checked, so the walk starts with this
        // one-second step.
        activity.edit_div_min.setText("0");
        activity.edit_div_sec.setText("1");

        activity.tbt_start_pause.setChecked(true);
        assertEquals("11:甲", waitFor(R.id.tv_log, "11:甲", true));
        assertEquals(View.VISIBLE, activity.bt_stop.getVisibility());
        // the next book comes after the typed second, not the default minute
        assertEquals("12:乙", waitFor(R.id.tv_log, "12:乙", true));

        activity.tbt_start_pause.setChecked(false);
        // testTask and its myThread field are private, so they are reached through reflection. The
        // worker must reach WAITING, with about 3 s allowed (60 × 50 ms), before the log is
        // sampled; otherwise a late step could change the text after sampling.
        Field task = AutoTestActivity.class.getDeclaredField("testTask");
        Field thread = task.getType().getDeclaredField("myThread");
        thread.setAccessible(true);
        Thread worker = (Thread) thread.get(task.get(activity));
        for (int i = 0; i < 60 && worker.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(50);
        }
        assertEquals(Thread.State.WAITING, worker.getState());
        // Runs any UI update the worker posted before it blocked, so paused holds the final text.
        shadowOf(Looper.getMainLooper()).idle();
        String paused = activity.tv_log.getText().toString();

        activity.tbt_start_pause.setChecked(true);
        // After resuming, the log must move away from the paused text within waitFor's limit.
        assertNotEquals(paused, waitFor(R.id.tv_log, paused, false));

        activity.bt_stop.performClick();
        // Stop unchecks the toggle and hides both the stop button and the log area.
        assertFalse(activity.tbt_start_pause.isChecked());
        assertEquals(View.GONE, activity.bt_stop.getVisibility());
        assertEquals(View.GONE, activity.l_log.getVisibility());
        // started again at once, the stopped walk ends instead of going on beside the new one
        activity.tbt_start_pause.setChecked(true);
        // join waits at most 3 s, and the old worker must have exited by then.
        worker.join(3000);
        assertFalse(worker.isAlive());
        // Stops the new walk so its thread does not outlive the test.
        activity.bt_stop.performClick();
    }

    @Test
    public void downloadsAFileWithProgressThenRestartsAndCancels() throws Exception {
        // Storage is reported as mounted so the download can be written under activity.PATH.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port. The server is stopped in finally even when an
        // assertion fails.
        BookServer server = BookServer.start(0);
        try {
            NetConfigUtils.setServerIp(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
            activity = Robolectric.buildActivity(AutoTestActivity.class).setup().get();
            long size = BookServer.PACKAGE_SIZE;
            File file = new File(activity.PATH, "K101024sdk.apk");

            activity.bt_download.performClick();
            // The test waits for the speed line to begin with "2:". The message then shows
            // size/size with 001.00, and both the file length and the progress bar equal the
            // stub's package size.
            waitFor(R.id.tv_download_spead, "2:", true);
            assertEquals(size + "/" + size + "= 001.00", activity.tv_download_msg.getText().toString());
            assertEquals(size, file.length());
            assertEquals(size, activity.prg_download.getProgress());

            // Deleting the file and clearing the line make the restart prove a second full
            // download.
            file.delete();
            activity.tv_download_spead.setText("");
            activity.bt_download_restart.performClick();
            waitFor(R.id.tv_download_spead, "2:", true);
            assertEquals(size, file.length());

            // Polls up to about five seconds for Finish before starting another download, which is
            // cancelled at once. The line must then begin with "3:".
            for (int i = 0; i < 100 && activity.downLoadStatus != AutoTestActivity.DL_STATUS.Finish; i++) {
                Thread.sleep(50);
            }
            activity.bt_download.performClick();
            activity.bt_download_cancel.performClick();
            assertTrue(waitFor(R.id.tv_download_spead, "3:", true).startsWith("3:"));
        } finally {
            server.stop();
        }
    }
}

/*
 * Tests that DownloadMangeTest pauses a download, keeps its progress in the task database and
 * resumes when the screen is opened again. Each test gets mounted external storage and a fresh
 * BookServer stub on a free port, with the app's server address pointed at it. Teardown waits for
 * background loads before stopping the server.
 */
package com.tormedex.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;

import com.tormedex.TestServices;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.TaskInfo;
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

import java.io.File;

import stubserver.BookServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadMangeTestTest {

    BookServer server;

    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = BookServer.start(0);
        NetConfigUtils.setServerIp(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        // Background loads are awaited first so none is still using the server when it stops.
        TestServices.awaitLoads();
        server.stop();
    }

    @Test
    public void downloadsPausesAndResumesOnReopening() throws Exception {
        DownloadMangeTest activity = Robolectric.buildActivity(DownloadMangeTest.class).setup().get();
        activity.findViewById(R.id.button_download).performClick();
        // Pause is clicked right after download. The test then polls the stored TaskInfo for up to
        // about five seconds until some progress is recorded.
        activity.findViewById(R.id.buttton_pause).performClick();
        TaskInfo paused = null;
        for (int i = 0; i < 100 && (paused == null || paused.getDownloadProgress() == 0); i++) {
            Thread.sleep(50);
            paused = BookDbUtil.getTaskInfo(activity, activity.filePath);
        }
        // Progress must be strictly between 0 and 100, which shows the pause landed mid-file.
        assertTrue(paused.getDownloadProgress() > 0 && paused.getDownloadProgress() < 100);
        Thread.sleep(200); // the paused worker leaves the manager

        // opening the screen again shows the stored progress and resumes by itself
        DownloadMangeTest again = Robolectric.buildActivity(DownloadMangeTest.class).setup().get();
        // A second instance of the screen reads the stored task, shows the continue label on the
        // button and finishes without any click.
        assertEquals("继续下载", ((Button) again.findViewById(R.id.button_download)).getText().toString());
        ProgressBar bar = (ProgressBar) again.findViewById(R.id.app_progress);
        // Polls for up to about five seconds, idling the main looper so progress updates reach the
        // bar.
        for (int i = 0; i < 100 && bar.getProgress() < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(100, bar.getProgress());
        // The file on disk ends at the stub's full package size.
        assertEquals(BookServer.PACKAGE_SIZE, new File(again.filePath).length());
    }
}

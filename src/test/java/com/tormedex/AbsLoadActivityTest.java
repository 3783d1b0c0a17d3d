/*
 * Robolectric tests for AbsLoadActivity through a minimal subclass. The first checks that the
 * service bound by TestServices reaches the activity as mService and that onFinishService runs
 * once. The second drives the loading dialog helpers through show, dismiss and cancel, and runs a
 * queued show after destroy.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tormedex.service.PerpareDataService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AbsLoadActivityTest {

    /**
     * Counts onFinishService calls so the test can check it runs exactly once.
     */
    public static class Screen extends AbsLoadActivity {
        int finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new View(this));
        }

        @Override
        public void onFinishService() {
            finished++;
        }
    }

    @Test
    public void theBoundServiceIsHandedOverThenOnFinishService() {
        PerpareDataService service = TestServices.bindPrepareService();
        Screen screen = Robolectric.buildActivity(Screen.class).create().get();
        // Drains queued main-thread work so any posted hand-over has run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, screen.mService);
        assertEquals(1, screen.finished);
    }

    @Test
    public void loadingDialogShowsAndDismissesThroughTheHelpers() {
        TestServices.bindPrepareService();
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).create();
        Screen screen = controller.get();
        screen.showDialog();
        assertTrue(screen.dialogLoading.isShowing());
        screen.dissMissDialog();
        assertFalse(screen.dialogLoading.isShowing());
        // a light dialog dismissed before its delay never shows
        screen.showDialogLight();
        screen.dissMissDialog();
        // Advances the main looper's clock by one second, so any delayed show would already have
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.dialogLoading.isShowing());
        screen.showDialog(5200, "msg");
        assertTrue(screen.dialogLoading.isShowing());
        screen.dialogLoading.cancel();
        assertFalse(screen.dialogLoading.isShowing());
        // a show queued before onDestroy finds the dialog cleared and does nothing
        controller.destroy();
        // Running the task by hand after destroy must not throw; the test passes if it returns.
        new ShowLoadingTask(screen).run();
    }
}

/*
 * Checks NetAsyncTask.ExcuteExceptCancle with a loading layout and a Runnable that runs after each
 * completion. The layout must be visible while doInBackground runs and hidden again after
 * completion. A finished task can be executed again, but a cancelled one cannot. A semaphore
 * signals when the background work has run, and the main looper is then idled so completion work
 * posted there can execute.
 */
package com.tormedex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetAsyncTaskTest {

    @Test
    public void loadingLayoutShowsWhileRunningAndTheTaskCanRunAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RelativeLayout loading = new RelativeLayout(activity);
        loading.setVisibility(View.GONE);
        // One-element arrays and a semaphore carry values out of the background thread and the
        // callback.
        final int[] next = new int[1];
        final int[] runs = new int[1];
        final Semaphore done = new Semaphore(0);
        final int[] visibleInBackground = new int[1];
        NetAsyncTask<String, Void, String> task = new NetAsyncTask<String, Void, String>(activity, true, false, loading, true,
                new Runnable() {
                    @Override
                    public void run() {
                        next[0]++;
                    }
                }) {
            @Override
            protected String doInBackground(String... params) {
                // Visibility is read on the background thread, which proves the layout was shown
                // before the work started.
                visibleInBackground[0] = loading.getVisibility();
                runs[0]++;
                done.release();
                return params[0];
            }
        };

        task.ExcuteExceptCancle("a");
        assertTrue(done.tryAcquire(5, TimeUnit.SECONDS));
        assertEquals(View.VISIBLE, visibleInBackground[0]);
        // The short sleep gives the finished task time to post its result before the main looper
        // is drained.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(1, next[0]);

        // a finished task runs again instead of throwing
        task.ExcuteExceptCancle("b");
        assertTrue(done.tryAcquire(5, TimeUnit.SECONDS));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs[0]);
        assertEquals(2, next[0]);

        // a cancelled task stays cancelled
        task.cancel(true);
        // Only the run count is checked, and right away: the cancelled task must not start a third
        // run.
        task.ExcuteExceptCancle("c");
        assertEquals(2, runs[0]);
    }
}

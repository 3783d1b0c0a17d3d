/*
 * Checks two reader pieces under Robolectric. The first is the screen-control base activity, which
 * holds the keep-screen-on window flag for the configured time and then shows a ReaderSleepDialog.
 * The second is BookMarkAdapter, which lists one book's marks from the database and deletes them
 * in edit mode. The screen tests set the off-time in AppConfigManager and bind the prepare service
 * before building the activity. They then move the main looper forward by virtual minutes to fire
 * the timer.
 */
package com.tormedex.activity.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReaderPartsTest {

    /**
     * Empty subclass so Robolectric can build and launch the screen-control behaviour as an
     * ordinary activity.
     */
    public static class ScreenHost extends AbsScreenControlActivity {
    }

    private static boolean keptOn(Activity a) {
        // Reads only the FLAG_KEEP_SCREEN_ON bit of the window's layout params, so other flags on
        // the window do not affect the result.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void screenStaysOnForTheChosenTimeThenTheSleepPromptShows() {
        AppConfigManager.getInstance(RuntimeEnvironment.getApplication()).setScreenOffTime(0); // 5 分钟
        TestServices.bindPrepareService();
        ScreenHost host = Robolectric.buildActivity(ScreenHost.class).setup().get();
        assertTrue(keptOn(host));
        // At four virtual minutes the flag is still held and no dialog exists; only the fifth
        // minute clears the flag and shows the sleep prompt.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertTrue(keptOn(host));
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertFalse(keptOn(host));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ReaderSleepDialog && dialog.isShowing());
    }

    @Test
    public void systemScreenOffLeavesTheScreenAloneButAutoReadKeepsItOn() {
        // With setting 3 the activity does not set the keep-on flag at all once it is set up.
        AppConfigManager.getInstance(RuntimeEnvironment.getApplication()).setScreenOffTime(3);
        TestServices.bindPrepareService();
        ScreenHost host = Robolectric.buildActivity(ScreenHost.class).setup().get();
        assertFalse(keptOn(host));
        AppConfigManager.getInstance(host).setScreenOffTime(1);
        // Both settings are changed on the live activity, and refreshCloseScreenTime is then
        // called so it picks them up. Read state 4 is the auto-read case of the test name: after
        // thirty virtual minutes the flag is still on and no sleep dialog has appeared.
        AppConfigManager.getInstance(host).setReadState(4);
        host.refreshCloseScreenTime();
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertTrue(keptOn(host));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Builds a mark with fixed chapter data. showText is derived from pos so the rows stay
     * distinguishable, and bookId may be null when the mark only serves as a lookup key, as in the
     * last assertion.
     */
    private static BookMark mark(String bookId, String path, long pos, int type) {
        BookMark m = new BookMark();
        m.bookId = bookId;
        m.chapterId = "1";
        m.chapterName = "第一章";
        m.path = path;
        m.startPos = pos;
        m.type = type;
        m.showText = "text" + pos;
        m.percent = "1.00%";
        return m;
    }

    @Test
    public void bookmarkListShowsTheBooksOwnMarksAndEditModeDeletes() {
        DocInfo doc = new DocInfo();
        doc.bookId = "b1";
        Activity activity = Robolectric.buildActivity(Activity.class,
                new Intent().putExtra("docInfo", doc)).setup().get();
        // Three marks are for b1 and one for b2. The activity's intent carries docInfo with bookId
        // b1, and only b1's two type-0 marks are expected in the list; the type-4 mark is left
        // out.
        BookDbUtil.saveBookMark(activity, mark("b1", "/p/1.kf", 10, 0));
        BookDbUtil.saveBookMark(activity, mark("b1", "/p/1.kf", 20, 0));
        BookDbUtil.saveBookMark(activity, mark("b1", "/p/1.kf", 30, 4)); // 章末书签
        BookDbUtil.saveBookMark(activity, mark("b2", "/p/2.kf", 10, 0));
        TextView empty = new TextView(activity);
        BookMarkAdapter adapter = new BookMarkAdapter(activity, empty);
        assertEquals(2, adapter.getCount());
        // The mark at 20 is item 0, ahead of the one at 10.
        assertEquals(20, ((BookMark) adapter.getItem(0)).startPos);
        assertEquals(View.GONE, empty.getVisibility());

        // In edit mode each row click deletes that mark. The second click on row 0 therefore hits
        // what was row 1, which leaves the list empty and makes the empty TextView visible.
        adapter.setType(true);
        FrameLayout parent = new FrameLayout(activity);
        adapter.getView(0, null, parent).performClick();
        adapter.getView(0, null, parent).performClick();
        assertEquals(0, adapter.getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The type-4 mark survives because it was never listed. It is looked up by path and type 4
        // with a null bookId.
        assertEquals(30, BookDbUtil.getBookMark(activity, mark(null, "/p/1.kf", 0, 4)).startPos);
    }
}

/*
 * Checks which target BookNavigator.openBook chooses. In the first two calls a BookDetailActivity
 * is started with the bookId extra. For a local path that does not exist, no activity starts and a
 * load-failure toast appears instead.
 */
package com.tormedex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak440622831.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookNavigatorTest {

    @Test
    public void aBookThatIsNotOnTheDeviceOpensItsDetailPageButALocalFileOnlyWarns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Value 3 with no chapter and -1 positions opens the detail page for b1.
        BookNavigator.openBook(activity, 3, -1, "b1", null, -1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("b1", detail.getStringExtra("bookId"));

        // Value 2 with chapter c1 and position 10 also lands on a detail page; only its bookId is
        // checked.
        BookNavigator.openBook(activity, 2, -1, "b2", "c1", 10);
        assertEquals("b2", shadowOf(activity).getNextStartedActivity().getStringExtra("bookId"));

        BookNavigator.openBook(activity, 1, -1, "/sdcard/missing.txt", null, -1);
        // getNextStartedActivity consumes each intent it returns, so null here means this call
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.preload_load_fail), ShadowToast.getTextOfLatestToast());
    }
}

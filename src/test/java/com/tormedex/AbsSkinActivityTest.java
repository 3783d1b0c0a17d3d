/*
 * Checks that AbsSkinActivity calls initView, initData and setListener once, in that order, after
 * the first content view is set, and that its skinContext is the activity itself. Also checks that
 * the test application is an AppContext that sets AppSettings.appContext and initialises
 * ImageLoader.
 */
package com.tormedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbsSkinActivityTest {

    public static class ByLayout extends AbsSkinActivity {
        /**
         * Records the hook order. initData also logs whether initView found the layout's text1,
         * which shows the views exist when the hooks run.
         */
        final List<String> calls = new ArrayList<String>();
        View found;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(android.R.layout.simple_list_item_1);
            // a second content view does not run the hooks again
            setContentView(new View(skinContext));
        }

        @Override
        protected void initView() {
            calls.add("initView");
            found = findViewById(android.R.id.text1);
        }

        @Override
        protected void initData() {
            calls.add("initData:" + (found != null));
        }

        @Override
        protected void setListener() {
            calls.add("setListener");
        }
    }

    @Test
    public void hooksRunOnceInOrderAfterTheContentView() {
        ByLayout activity = Robolectric.buildActivity(ByLayout.class).create().get();
        // Only three entries appear, even though setContentView is called twice.
        assertEquals("[initView, initData:true, setListener]", activity.calls.toString());
        assertSame(activity, activity.skinContext);
    }

    @Test
    public void appObjectSetsTheSettingsContextAndTheImageLoader() {
        // Robolectric creates the application before the test, so these checks show its setup has
        // already run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        assertSame(RuntimeEnvironment.getApplication(), AppSettings.appContext);
        assertTrue(ImageLoader.getInstance().isInited());
    }
}

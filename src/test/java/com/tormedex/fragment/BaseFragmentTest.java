/*
 * Checks BaseFragment's lifecycle hooks with a Page subclass that appends one letter per call: V
 * for initView, D for initData, L for setListener and S for onShow. The test drives a bare
 * FragmentActivity through create, start and resume, then hides and shows the fragment. It
 * compares the recorded string after each step.
 */
package com.tormedex.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    public static class Page extends BaseFragment {
        /**
         * Letters are appended in call order, so one string comparison checks both which hooks ran
         * and in what order.
         */
        String calls = "";

        @Override
        protected View initView(LayoutInflater inflater) {
            calls += "V";
            // A plain View is enough, since the hooks are only being recorded.
            return new View(activity);
        }

        @Override
        protected void initData() {
            calls += "D";
        }

        @Override
        protected void setListener() {
            calls += "L";
        }

        @Override
        public void onShow() {
            calls += "S";
        }
    }

    @Test
    public void onShowReachesTheFragmentWhenShownAndResumed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        FrameLayout frame = new FrameLayout(activity);
        // The container needs an id for the fragment transaction to target.
        frame.setId(1);
        activity.setContentView(frame);
        Page page = new Page();
        // The fragment is added after create and before start, so the following start runs its
        // view setup.
        activity.getSupportFragmentManager().beginTransaction().add(1, page).commit();
        controller.start();
        assertEquals("view built in order, not shown before resume", "VDL", page.calls);

        controller.resume();
        assertEquals("VDLS", page.calls);

        activity.getSupportFragmentManager().beginTransaction().hide(page).commit();
        // commit is asynchronous, so pending transactions are run before the lifecycle is driven.
        activity.getSupportFragmentManager().executePendingTransactions();
        // A pause and resume while the fragment is hidden must not call onShow.
        controller.pause().resume();
        assertEquals("hidden: no onShow on resume", "VDLS", page.calls);

        activity.getSupportFragmentManager().beginTransaction().show(page).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Showing the fragment again calls onShow at once, without another resume.
        assertEquals("VDLSS", page.calls);
    }
}

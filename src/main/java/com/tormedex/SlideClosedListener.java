/*
 * Close listener for the main screen's sliding menu.
 */
package com.tormedex;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 侧滑菜单收起、回到书架时：收起书城精选页的频道栏
 */
class SlideClosedListener implements SlidingMenu.OnClosedListener {
    final MainSlideActivity activity;

    SlideClosedListener(MainSlideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClosed() {
        // Acts only once the right home fragment exists; otherwise closing the menu does nothing.
        if (activity.rightHomeFrag != null) {
            activity.rightHomeFrag.hintChannelView();
        }
    }
}

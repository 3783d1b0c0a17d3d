/*
 * Stand-in for the sliding menu library's activity base
 * (com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity): a FragmentActivity whose
 * window holds a SlidingMenu; setContentView fills its middle, setBehindContentView its left menu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.MenuDragCallback;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity implements MenuDragCallback {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenuDragCallback(this);
        // the menu is the window's content at once, so fragments find their frames from onStart on
        super.setContentView(slidingMenu);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.getContent().removeAllViews();
        getLayoutInflater().inflate(layoutResID, slidingMenu.getContent(), true);
    }

    /**
     * The library throws in onPostCreate if this was never called; this stub does not.
     */
    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(layoutResID);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** 有菜单开着就回到中间内容，否则打开左菜单 */
    public void toggle() {
        slidingMenu.toggle();
    }

    /** 右侧菜单可否向右拖回，子类按当前页面决定 */
    @Override
    public boolean menuCanDrugRight() {
        return true;
    }
}

/*
 * Base for the app's fragments. View creation runs three subclass hooks in a fixed order, and
 * onShow fires whenever the fragment becomes visible while resumed, whether through resume or
 * unhiding. The navigation helpers cast the host activity to SlideFrame, so any host using them
 * must implement it.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 页面基类：建视图时依次调用 initView、initData、setListener；显示并恢复时调用 onShow
 */
public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs first because it builds the views that initData and setListener then use.
        View view = initView(inflater);
        initData();
        setListener();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers activity resume. A fragment swapped in with show or hide gets its onShow from
        // onHiddenChanged instead. Each path checks the other's condition, so a hidden or paused
        // fragment never gets onShow.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) {
            onShow();
        }
    }

    protected abstract View initView(LayoutInflater inflater);

    protected abstract void initData();

    protected abstract void setListener();

    /**
     * 页面显示给用户时调用
     */
    public void onShow() {
    }

    /**
     * 主界面的侧滑框架（MainSlideActivity）：0 左菜单，1 书架，2 右侧书城
     */
    public interface SlideFrame {
        /** 2 打开书城，其他值在书架与已打开的菜单之间切换 */
        void toggle(int index);

        /** 书城当前的标签页 */
        int getTableHost();

        /** 切换书城的标签页 */
        void setTableHost(int index);
    }

    /**
     * 回到书架：收起打开着的左菜单或书城
     */
    public void openBookShelf(String from) {
        // Toggles only when a sliding menu is showing, so calling this on the shelf itself changes
        // nothing. A host that is not a SlidingFragmentActivity is ignored.
        if (activity instanceof SlidingFragmentActivity && ((SlidingFragmentActivity) activity).getSlidingMenu().isMenuShowing()) {
            ((SlideFrame) activity).toggle(1);
        }
    }

    /**
     * 打开右侧的书城
     */
    public void openBookStore(String from) {
        ((SlideFrame) activity).toggle(2);
    }

    /**
     * 打开（或收起）左侧菜单
     */
    public void openMainMenu(String from) {
        ((SlideFrame) activity).toggle(0);
    }

    /**
     * @return 书城当前的标签页
     */
    public int getBookStoreTableHost() {
        return ((SlideFrame) activity).getTableHost();
    }

    /**
     * 切换主界面书城的标签页
     */
    public void setBookStoreTableHost(Activity activity, int index) {
        ((SlideFrame) activity).setTableHost(index);
    }
}

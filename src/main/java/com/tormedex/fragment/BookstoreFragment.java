/*
 * Hosts the bookstore's five sections as child fragments in a FragmentTabHost. Each tab's label
 * doubles as its tag. initView builds the tabs from three index-aligned arrays and opens either
 * the first tab or the search tab. On each tab change, and on onShow, showChild looks the child
 * fragments up by tag, calls the chosen one's onShow and frees the featured page's web memory once
 * it is left. The static timeResume, set in onResume, is read by BookstoreClassifyFragment to
 * ignore clicks made just after a resume. Other methods hand tab switching, search, keyboard
 * hiding and activity results on to the host or its children.
 */
package com.tormedex.fragment;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;
import com.tormedex.pay.mapping.UtilDzpay;
import com.jeremyfeinstein.slidingmenu.lib.MenuDragCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 书城
 */
public class BookstoreFragment extends BaseFragment implements MenuDragCallback {

    /**
     * Millisecond time of the last onResume; BookstoreClassifyFragment drops clicks made within
     * 1000 ms of it.
     */
    public static long timeResume = 0;

    private FragmentTabHost frg_tabHost;
    private Intent intent;
    /**
     * These child references are null until showChild first fills them from the child fragment
     * manager, so the getters and forwarding methods may see null.
     */
    BookstoreFeaturedFragment featuredFragment;
    BookstoreClassifyFragment cassifyFragment;
    BookstoreTopFragment1 topFragment1;
    BookstorePersonalCenterFragment personalCenterFragment;
    BookstoreSearchFragment searchFragment;

    /**
     * Icons, fragment classes and labels share indexes: index i gives tab i. Each label is also
     * the tag used by showChild and menuCanDrugRight, and index 4 is the search tab that initView
     * and switchTableHost rely on.
     */
    private int[] intImageViewArray = {
            R.drawable.store_com_bt_featured,
            R.drawable.store_com_selector_category,
            R.drawable.store_com_selector_bt_top,
            R.drawable.store_com_selector_person_center,
            R.drawable.store_com_selector_bt_search};


    private Class[] fragmentArray = {BookstoreFeaturedFragment.class,
            BookstoreClassifyFragment.class,
            BookstoreTopFragment1.class,
            BookstorePersonalCenterFragment.class,
            BookstoreSearchFragment.class};

    private String[] txt_Array = {"精选", "分类", "排行", "我的", "搜索"};

    @Override
    protected void initData() {


    }

    @SuppressLint("NewApi")
    @Override
    protected View initView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.ac_bookstore_main, null);
        frg_tabHost = contentView.findViewById(android.R.id.tabhost);
        // setup must run before addTab, binding the tabs to this fragment's child manager and the
        // tabcontent container.
        frg_tabHost.setup(activity, getChildFragmentManager(), android.R.id.tabcontent);

        intent = activity.getIntent();
        boolean blnSwitchSearch = intent.getBooleanExtra("setSearchTab", false);

        for (int i = 0; i < txt_Array.length; i++) {
            String tabTag = txt_Array[i];
            View linear_CustomTab = LinearLayout.inflate(getActivity(), R.layout.table_item, null);
            ImageView imageView = linear_CustomTab.findViewById(R.id.tab_item_image);
            TextView textView = linear_CustomTab.findViewById(R.id.tab_item_textview);
            textView.setText(tabTag);
            imageView.setImageResource(intImageViewArray[i]);
            // Zero width with weight 1 gives the five tabs equal shares of the bar.
            linear_CustomTab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            TabHost.TabSpec tabSpec = frg_tabHost.newTabSpec(tabTag).setIndicator(linear_CustomTab);
            // No arguments are passed, so each child fragment is created with its label as tag.
            frg_tabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        if (blnSwitchSearch) {
            // Setting setSearchTab selects index 4, the "搜索" tab in this order.
            frg_tabHost.setCurrentTab(4);
        } else {
            frg_tabHost.setCurrentTab(0);
        }
        UtilDzpay.getDefault(activity).confCheckElseDown(activity, 5 * 1000);


        return contentView;
    }


    @Override
    protected void setListener() {
        // Every tab change goes through showChild, so the newly shown child gets its onShow call.
        frg_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                showChild(tabId);
            }
        });
    }

    @Override
    public boolean menuCanDrugRight() {
        // Defers to the featured page only while its tab is current and its fragment has been
        // found; every other case allows the drag.
        if (frg_tabHost != null && "精选".equals(frg_tabHost.getCurrentTabTag()) && featuredFragment != null) {
            return featuredFragment.menuCanDrugRight();
        } else {
            return true;
        }
    }

    final void showChild(String childPageTag) {
        LogUtil.logError("showBookstoreChild(" + childPageTag + ")");
        // 标签页的 fragment 由 FragmentTabHost 按标签建立，在这里取回
        FragmentManager fm = getChildFragmentManager();
        // Runs pending transactions first, so a fragment that the tab switch has just added can
        // already be found by its tag.
        fm.executePendingTransactions();
        featuredFragment = (BookstoreFeaturedFragment) fm.findFragmentByTag("精选");
        cassifyFragment = (BookstoreClassifyFragment) fm.findFragmentByTag("分类");
        topFragment1 = (BookstoreTopFragment1) fm.findFragmentByTag("排行");
        personalCenterFragment = (BookstorePersonalCenterFragment) fm.findFragmentByTag("我的");
        searchFragment = (BookstoreSearchFragment) fm.findFragmentByTag("搜索");
        if ("精选".equals(childPageTag)) {
            if (featuredFragment != null) {
                featuredFragment.onShow();
            }
        } else if ("排行".equals(childPageTag)) {
            if (topFragment1 != null) {
                topFragment1.onShow();
            }
        } else if ("分类".equals(childPageTag)) {
            if (cassifyFragment != null) {
                cassifyFragment.onShow();
            }
        } else if ("搜索".equals(childPageTag)) {
            if (searchFragment != null) {
                searchFragment.onShow();
            }
        } else if ("我的".equals(childPageTag)) {
            if (personalCenterFragment != null) {
                personalCenterFragment.onShow();
            }
        }

        // 当页面离开精选时，释放精选网页占用过多的内存
        if (!"精选".equals(childPageTag) && featuredFragment != null) {
            featuredFragment.freeWebviewMemory();
        }
    }

    public static void setActionBarViewCollapsable(ActionBar actionBar, boolean collapsable) {
        try {
            // Looks up and calls the method by reflection; every failure is logged and swallowed,
            // so the call does nothing when the method is absent.
            Method method = Class.forName("android.app.ActionBar").getMethod("setActionBarViewCollapsable", Boolean.TYPE);
            try {
                method.invoke(actionBar, Boolean.valueOf(collapsable));
            } catch (IllegalArgumentException e) {
                LogUtil.printStackTrace(e);
            } catch (IllegalAccessException e) {
                LogUtil.printStackTrace(e);
            } catch (InvocationTargetException e) {
                LogUtil.printStackTrace(e);
            }
        } catch (SecurityException e) {
            LogUtil.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            LogUtil.printStackTrace(e);
        } catch (ClassNotFoundException e) {
            LogUtil.printStackTrace(e);
        }
    }


    public int getCurrentTableHost() {
        return frg_tabHost.getCurrentTab();
    }

    /**
     * 将搜索fragment暴露出去供调用
     */
    public BookstoreSearchFragment getSearchFragment() {
        return searchFragment;
    }

    /**
     * 切换标签页；当前已在搜索页且有书名时直接搜索
     */
    public void switchTableHost(int tabHostItem, String bookName) {
        // Switches tabs unless the search tab is current and its fragment is known. For example,
        // on tab 4 with bookName "x" the search runs and the tab stays; on tab 4 with an empty or
        // null name it switches to tabHostItem.
        if (frg_tabHost.getCurrentTab() != 4 || searchFragment == null) {
            frg_tabHost.setCurrentTab(tabHostItem);
        } else {
            if (bookName != null && !"".equals(bookName)) {
                searchFragment.searchBook(bookName);
            } else {
                frg_tabHost.setCurrentTab(tabHostItem);
            }
        }
    }

    public void hintChannelView() {
        if (featuredFragment != null) {
            featuredFragment.hintChannelView();
        }
    }

    public void myFinish(Activity activity, AutoCompleteTextView autoCompleteTextView) {
        hideKeyboard(activity, autoCompleteTextView);
    }

    private void hideKeyboard(Activity activity, View view) {
        // Uses the given view's window token, so that view must be attached for the keyboard to
        // close.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the personal center child when it has been found.
        if (personalCenterFragment != null) {
            personalCenterFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPause(activity);
    }

    @Override
    public void onResume() {
        // Stamped before super.onResume so the click guard starts counting from this resume.
        timeResume = System.currentTimeMillis();
        super.onResume();
        PageStatistics.onResume(activity);
    }

    @Override
    public void onShow() {
        PageStatistics.onEvent(getActivity(), "c301");
        // Re-runs showChild for the current tab so its child also records being shown.
        showChild(frg_tabHost.getCurrentTabTag());
    }

}

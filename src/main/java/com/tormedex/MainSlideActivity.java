/*
 * Base activity for a home screen built on a sliding menu. It has a left menu fragment, the main
 * content, and a bookstore fragment that opens as a secondary menu as wide as the screen. onCreate
 * wires up the menus, the loading dialog and a binding to PerpareDataService, and onDestroy
 * releases the binding. It records a chapter to preload and routes chapters into the reader,
 * posting toasts and dialog changes to the UI thread. Tab switching and menu drag decisions are
 * delegated to the bookstore fragment, so rightHomeFrag must exist before those methods run.
 */
package com.tormedex;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.LoadingDialog;
import com.tormedex.fragment.BaseFragment;
import com.tormedex.fragment.BookstoreFragment;
import com.tormedex.fragment.HomeSlidMenuFragment;
import com.tormedex.net.NetLogUtils;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class MainSlideActivity extends SlidingFragmentActivity implements BaseFragment.SlideFrame {

    /**
     * 滑动菜单的页：0 左菜单，1 书架，2 右侧书城
     */
    public static final int PAGE_MENU = 0;

    /**
     * Set to the application context in onCreate.
     */
    public Context skinContext;
    /**
     * 左菜单
     */
    public HomeSlidMenuFragment leftHomeFrag;
    /**
     * 右菜单
     */
    public BookstoreFragment rightHomeFrag;

    LoadingDialog dialogLoading;

    private SlidingMenu slidingMenu;

    private CatelogInfo toLoadChapter;

    private ServiceConnection mConnection;

    public PerpareDataService mService;

    /**
     * 得到当前点击item的索引
     *
     * @return Integer
     */
    public int getTableHost() {

        // Depends on rightHomeFrag, which is only created in onCreate.
        return rightHomeFrag.getCurrentTableHost();
    }

    /**
     * 菜单是否跟着拖动
     *
     * @return boolean
     */
    @Override
    public boolean menuCanDrugRight() {
        // While the right menu is open, the bookstore fragment decides whether dragging may
        // continue. Otherwise dragging is always allowed.
        if (slidingMenu != null && slidingMenu.isSecondaryMenuShowing()) {

            return rightHomeFrag.menuCanDrugRight();
        } else {
            LogUtil.log("getTableHost:" + getTableHost());

            return true;
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The left menu goes into the behind view and the bookstore goes into the secondary menu.
        // Each fragment replaces whatever occupies its frame.
        setBehindContentView(R.layout.fr_slide_menu_left_frame);
        leftHomeFrag = new HomeSlidMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(
                R.id.menu_frame, leftHomeFrag).commit();

        slidingMenu = getSlidingMenu();
        slidingMenu.setShadowWidthRes(R.dimen.dimen_home_slide_menu_shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shelf_shape_home_slide_menu_shadow);
        slidingMenu.setBehindOffsetRes(R.dimen.dimen_slidingmenu_offset);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setTouchModeBehind(1);

        slidingMenu.setSecondaryMenu(R.layout.fr_slide_menu_right_frame);
        rightHomeFrag = new BookstoreFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fr_slid_menu_right_frame,
                        rightHomeFrag).commit();

        // 创建滑动菜单的阴影
        slidingMenu.setSecondaryShadowDrawable(R.drawable.shelf_shape_home_slide_right_menu_shadow);
        // Setting the right behind width to the full pixel width makes the open bookstore cover
        // the whole screen; for example, 1080 on a display 1080 pixels wide.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;// 获取分辨率宽度
        slidingMenu.setRightBehindWidth(mScreenWidth);

        skinContext = getApplicationContext();

        slidingMenu.setOnClosedListener(new SlideClosedListener(this));

        dialogLoading = new LoadingDialog(this);
        dialogLoading.setOnCancelListener(new DialogCancelListener(this));

        mConnection = new MainServiceConnection(this);
        bindService(new Intent(this, PerpareDataService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mConnection is always assigned in onCreate, so no null check is made here.
        unbindService(mConnection);
    }

    /**
     * ToastMsg
     *
     * @param resultTxt resultTxt
     */
    public void ToastMsg(String resultTxt) {
        if (!TextUtils.isEmpty(resultTxt)) {

            // Null or empty text is ignored. Other text is posted, so background threads may call
            // this.
            runOnUiThread(new ToastTask(this, resultTxt));
        }
    }

    /**
     * 关闭左侧栏菜单
     */
    protected void closeSlidingMenu() {
        // Toggles only when the menu is open, so calling this on a closed menu never opens it.
        if (slidingMenu.isMenuShowing()) {
            this.toggle();
        }
    }

    /**
     * dissMissDialog
     */
    public void dissMissDialog() {
        runOnUiThread(new DismissTask(this));
    }

    /**
     * doDissMissDialog
     */
    public void doDissMissDialog() {
        if (toLoadChapter != null) {
            // Empties the callback list stored in the service under this chapter's key, instead of
            // removing the entry. mService must be assigned whenever toLoadChapter is set, because
            // nothing catches an error here.
            ArrayList cb = (ArrayList) mService.getChapterCallbacks().get(
                    toLoadChapter.getKey());

            if (cb != null && cb.size() > 0) {
                cb.clear();
            }
        }

    }

    /**
     * 获取皮肤的包名
     *
     * @return String
     */
    public String getCurrentThemePackageName() {

        // Returns this fixed package name whatever theme is active.
        return "com.tormedex.ak440622831.green";

    }

    public HomeSlidMenuFragment getLeftHomeFrag() {
        return leftHomeFrag;
    }

    /**
     * getSkinContext
     *
     * @param currentThemeId currentThemeId
     * @return Context
     */
    public Context getSkinContext(String currentThemeId) {

        Context context = null;

        // theme0 selects the application's own resources, and any other id is treated as a package
        // name. A package that is not installed falls back to the application context, so a
        // missing skin still yields a usable context.
        if (currentThemeId.equals("theme0")) {
            context = getApplicationContext();
        } else {
            try {
                context = createPackageContext(currentThemeId,
                        Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                context = getApplicationContext();
            }
        }
        return context;
    }

    // 判断是否安装
    public boolean isSkinInstalled(String currentThemeId) {
        boolean isSkinInstalle = false;
        List<PackageInfo> packages = getPackageManager()
                .getInstalledPackages(0);
        // A linear scan of all installed packages that stops at the first exact package-name
        // match.
        for (int j = 0; j < packages.size(); j++) {
            PackageInfo packageInfo = packages.get(j);
            if (currentThemeId.equals(packageInfo.packageName)) {
                isSkinInstalle = true;
                break;
            }
        }
        return isSkinInstalle;
    }

    /**
     * intoReader
     *
     * @param chapter chapter
     */
    public void intoReader(CatelogInfo chapter) {

        // A missing chapter, or a book absent from the database, shows the failure message. An
        // empty path reports loading. Only a ready chapter opens the reader, with a firstLevel of
        // 0.
        if (chapter == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
        } else if (BookDbUtil.getBookInfo(getApplicationContext(), chapter.bookid) == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
        } else if (TextUtils.isEmpty(chapter.path)) {
            ToastMsg(getResources().getString(R.string.preload_loading));
        } else {
            ReaderUtils.openBook(this, chapter, 0);
        }
    }

    /**
     * onFinishService
     */
    public void onFinishService() {

    }

    @Override
    public void onPause() {

        super.onPause();
        NetLogUtils.log(" <--" + this.getClass().getSimpleName());

    }

    @Override
    public void onResume() {


        NetLogUtils.log("==> " + this.getClass().getSimpleName());
        super.onResume();


        if (slidingMenu != null) {
            // Replays the show-page callback for the current page, so its listener reacts to that
            // page again after the activity resumes. A negative index skips the replay.
            int sildingIndex = slidingMenu.getCurrentItem();
            if (sildingIndex >= 0) {
                if (slidingMenu.getOnShowPageListener() != null) {
                    slidingMenu.getOnShowPageListener().onShowPage(
                            sildingIndex);
                }
            }

        }
        runOnUiThread(new ResumeTask(this));

    }

    @Override
    protected void onStart() {


        super.onStart();
    }

    @Override
    protected void onStop() {


        super.onStop();
    }

    /**
     * 切换activity 对应的界面
     *
     * @param mIndex Integer
     */
    public void setTableHost(int mIndex) {

        // Delegates to the bookstore fragment with an empty second argument.
        rightHomeFrag.switchTableHost(mIndex, "");
    }

    /**
     * 显示等待框
     */
    public void showDialog() {
        runOnUiThread(new ShowDialogTask(this));
    }

    /**
     * 预加载章节
     *
     * @param chapter chapter
     */
    public void toLoadChapter(CatelogInfo chapter) {
        toLoadChapter = chapter;
    }

    /**
     * 菜单 关闭或打开
     *
     * @param index
     *         2、3 交给滑动菜单处理，
     *         其他值切换菜单
     */
    public void toggle(int index) {

        // Index 2 opens the right menu with animation and index 3 opens it without animation. Any
        // other value toggles the left menu through the inherited toggle.
        if (index == 2) {
            slidingMenu.showSecondaryMenu();
        } else if (index == 3) {
            slidingMenu.showSecondaryMenu(false);
        } else {
            super.toggle();
        }
    }


}

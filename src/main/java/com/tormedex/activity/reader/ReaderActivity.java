/*
 * Runs the book-reading screen. It opens a DocInfo taken from an intent into an AkReaderView, then
 * handles the top and bottom menus, page and chapter turns, bookmarks, night mode, auto-reading,
 * key presses and progress from background downloads. The field mDoc holds the current document
 * and is shared by all of these; refreshDocument copies the reader view's latest position into it
 * before most menu actions and before onPause saves progress. Chapter changes go through
 * toReaderChapter or intoReaderTurnPre/intoReaderTurnNext, which build a new DocInfo and reopen it
 * with openBook in the same activity. Network work runs in NetAsyncTask subclasses whose results
 * are stored in fields and read later, such as the recommendation and follow-book data used once
 * the last chapter is passed.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tormedex.AppContext;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookAddBeanInfo;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookLatestChapterUpload;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.ChapterErrorBeanInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.bean.UserInfoBeanInfo;
import com.tormedex.bean.UserInfoRespBean;
import com.tormedex.common.ActionStatistics;
import com.tormedex.scan.CatelogScanner;
import com.tormedex.dialog.ErrorReportDialog;
import com.tormedex.dialog.LotSizeDownloadDialog;
import com.tormedex.utils.ActivityListenerManager;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.PageStatistics;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.TintManager;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.r.c.AkReaderView;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.r.c.OnMenuAreaClickListener;
import com.tormedex.r.c.OnPageChangeListener;
import com.tormedex.r.c.OnSelectionListener;
import com.tormedex.r.c.ReaderSettings;
import com.tormedex.r.e.ReaderTracker;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.service.BookUpdateService;
import com.tormedex.service.ChapterLoadTask;
import com.tormedex.service.ChapterRefreshRunnable;
import com.tormedex.service.PerpareDataService;
import com.tormedex.view.BookView;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every menu view it registers and as the
 * PerpareDataService.WholeTaskListener, whose onDload* callbacks drive the download progress
 * strip.
 */
public class ReaderActivity extends AbsReaderActivitiy implements android.view.View.OnClickListener, PerpareDataService.WholeTaskListener {


    private LinearLayout ll_auto_read;
    private RelativeLayout rl_finish_auto_read;
    private SeekBar sb_auto_read;
    private TextView tv_speed_num;
    private TextView tv_speed_up;
    private TextView tv_speed_down;
    private TextView tv_change_auto_model;
    private ReaderBrightnessView readerBrightnessView;
    private ReaderSettingView readerSettingview;
    private ReaderProgressView readerProgressView;
    private LinearLayout linearlayout_more_function;
    private View view_more_function;

    /**
     * Only startAutoRead sets this and only finishAutoRead clears it. onPause, onResume, the back
     * key and toReaderChapter check it so they can leave auto-read mode first.
     */
    private boolean isAutoRead = false;
    /**
     * The volume keys and the back key read this flag. Volume keys turn pages only while it is
     * false, and back closes the menu while it is true.
     */
    private boolean isMenuShow = false; // 当前菜单是否在显示状态
    private final String FIRT_PAGE = "已经是第一页";
    private final String LAST_PAGE = "已经是最后一页";
    private final String TAG = "ReaderActivity: ";
    /**
     * These two values are passed as the action argument to toReaderChapter, turnChapter and
     * ChapterLoadCallback. The "pre" value selects load task type "2" and the "next" value selects
     * type "1".
     */
    private final int TURN_PRE_ACTION = 1;
    private final int TURN_NEXT_ACTION = 2;
    private Button button_back;
    private AkReaderView bookview;
    private Handler mHandler = new Handler();
    /**
     * Holds the book id for which recommendation or follow data was last requested. initData
     * compares it with mDoc.bookId, so running initData again for the same book does not fetch
     * again.
     */
    String mBookId;
    TextView textview_book_name;
    TextView textview_show_progress;
    private ImageView imageview_call_phone;
    private TextView reader_menu_catelog;
    private TextView reader_menu_download;
    private TextView reader_menu_progress;
    private TextView reader_menu_brightness;
    private TextView reader_menu_more;
    ViewGroup relative_show_progress;
    private TextView textview_hide_progress;

    private RelativeLayout relativelayout_menu_content;

    ToggleButton toggleButton_mode;
    private ToggleButton toggleButton_mark;
    ViewGroup layout_titleBar;
    private LinearLayout layout_bookView;

    private LinearLayout layout_menu_second; // 底部标签
    private ViewGroup layout_root;
    ProgressBar progressbar_download;
    private RelativeLayout relative_titleBar2;

    private TextView textview_cancle_download;
    private TextView textview_show_title_label;
    private LinearLayout linearlayout_bookreader_botom_item;

    private LotSizeDownloadDialog lotSizeDownloadDialog;
    private RecommendBookDialog recommendBookDialog;
    /**
     * GetRecommendBookTask fills this, and initData resets it to null for books that get no
     * recommendation. toReaderChapter shows the recommendation dialog only when it is non-null and
     * isAvilable returns true.
     */
    private BookAddBeanInfo mRecommendBean;

    /**
     * Comes from ChannelUtils. When that reports 0, a fallback of 25dp is used instead: for
     * example, 50px at density 2.0.
     */
    private int statusBarHeight;

    TintManager tintManager;

    //追书弹窗数据
    private FollowBookDialog followBookDialog = null;
    /**
     * GetFollowBookTask fills this on its background thread. FollowBookDialog receives whatever it
     * holds when the dialog is first created.
     */
    private List followBookBeans;


    ErrorReportDialog dialogErrorReport = null;

    private SendChapterErrorTask sendChapterTask = null;

    private GetRecommendBookTask getRecommendBookTask = null;
    private GetFollowBookTask getFollowBookTask = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener manager learns about the activity before the base class's onCreate runs.
        // onDestroy reports the matching destroy after super.onDestroy.
        ActivityListenerManager.getInstance().onActivityCreate(this);
        setChangeModeUnEnable();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_reader);
        UtilDzpay.getDefault(this).confCheckElseDown(this, 1000);

        // These flags let the window lay out under the status bar. On KitKat and later, the
        // translucent-status flag is read by name through ChannelUtils and passed as both value
        // and mask, so setFlags changes only that one bit.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flagTransLucentStatus = (int) ChannelUtils.getStaticFieldValue(WindowManager.LayoutParams.class, "FLAG_TRANSLUCENT_STATUS");

            getWindow().setFlags(flagTransLucentStatus, flagTransLucentStatus);

        }
        // Mode 0 is the reading state with the menu hidden, the same value closeMenu uses.
        // openMenu and the exit paths use 1.
        applyFullscreen(0);


        // Status-bar and navigation-bar tinting start off. openMenu turns status-bar tinting on
        // and closeMenu turns it off again.
        tintManager = new TintManager(this);
        tintManager.setStatusBarTintEnabled(false);
        tintManager.setNavBarTintEnabled(false);

        String is_first_read_string = "is_first_read";

        // An empty result means the key was never written, so the branch below runs only on the
        // first launch.
        String is_first_string = AppConfigManager.getInstance(this).getString(is_first_read_string, "");

        // The first launch sets the read state to 1 and records is_first_read so that this happens only
        // once.
        if (!TextUtils.isEmpty(is_first_string)) {
        } else {
            AppConfigManager.getInstance(this).setReadState(1);
            AppConfigManager.getInstance(this).putString(is_first_read_string, "1");

        }

        refreshCloseScreenTime();


    }


    @Override
    protected void onDestroy() {
        // Whole-book downloads are cancelled while mService is still set, before the base class
        // tears the activity down.
        if (mService != null) {
            mService.cancelAllWholeTasks();
        }
        super.onDestroy();
        ActivityListenerManager.getInstance().onActivityDestroy(this);
        System.gc();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The book opens at once if the reader view is on screen. Otherwise the open runs once,
        // 100ms later, without checking again; turnChapter uses the same pattern.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                openBook(intent);
            }
        };
        if (bookview != null && bookview.isShown()) {
            task.run();
        } else {
            mHandler.postDelayed(task, 100);
        }
    }

    @Override
    protected void initData() {
        AppContext.getInstance();
        // Brightness, style, night mode, font size and orientation are all applied before
        // initReaderView sets the margins and openBook opens the document, so the first layout
        // already uses them.
        applyBrightness();
        int style = AppConfigManager.getInstance(this).getStyle();
        applyStyle(style);
        int nightmode = AppConfigManager.getInstance(this).getNightModeState();
        applyReaderMode(nightmode);
        // Brings the night-mode toggle in line with the stored mode, where 1 means night.
        setReaderModeChecked(nightmode == 1);


        setTextSizeCur();
        int orientation = AppConfigManager.getInstance(this).getOrientation();
        applyScreenOrientation(orientation);

        initReaderView();
        openBook(getIntent());
        // 阅读提醒：没勾选“不再提醒”时，打开书就显示
        if (AppConfigManager.getInstance(this).getReadRemind() != 2) {
            new ReaderReadRemindDialog(this).show();
        }
        // The more-function view is hidden for local books (bookfrom 2) and for books with no
        // database record.
        if (mDoc != null && !TextUtils.isEmpty(mDoc.bookId)) {
            BookInfo bookInfo = BookDbUtil.getBookInfo(this, mDoc.bookId);
            if (bookInfo == null || 2 == bookInfo.bookfrom) {
                view_more_function.setVisibility(View.GONE);
            }
        }

        // Runs a user-status check in the background. The batch-buy status and URL are stored only
        // when the response is online and each value is non-empty, so an empty field never
        // overwrites an earlier stored value.
        new CheckFreeRealTask(this, true, false) {
            @Override
            protected void onCheckFinish(UserInfoBeanInfo userInfo) {
                if (userInfo != null && userInfo.getPublicBean() != null && userInfo.getPublicBean().isOnline()) {
                    UserInfoRespBean bean = userInfo.getPublicBean().getRespbody();
                    if (!TextUtils.isEmpty(bean.batchBuyStatus)) {
                        AppConfigManager.getInstance(ReaderActivity.this).setBatchBuyStatus(bean.batchBuyStatus);
                    }
                    if (!TextUtils.isEmpty(bean.batchBuyUrl)) {
                        AppConfigManager.getInstance(ReaderActivity.this).setBatchBuyUrl(bean.batchBuyUrl);
                    }

                }
            }
        }.executeNew();


        // The second title bar appears only when the book record has a non-empty sourceFrom, which
        // becomes its label.
        BookInfo bookInfo = BookDbUtil.getBookInfo(this, mDoc.bookId);
        if (bookInfo != null && !TextUtils.isEmpty(bookInfo.sourceFrom)) {
            relative_titleBar2.setVisibility(View.VISIBLE);
            textview_show_title_label.setText(bookInfo.sourceFrom);
        } else {
            relative_titleBar2.setVisibility(View.GONE);
        }

        // 自动更新
        if (bookInfo != null && bookInfo.bookstatus == 2) {
            // An update check runs only for books with bookstatus 2 whose hasRead, isUpdate and
            // payWay are all 1. On Wi-Fi it always runs; on other networks it runs only once the
            // time from BookLatestChapterUpload.nextCheckTimeGet has passed. For example, if that
            // time is one hour ahead, no check is made.
            if (bookInfo.hasRead == 1 && bookInfo.isUpdate == 1 && bookInfo.payWay == 1) {
                if (NetworkUtils.isWifiNetwork(this)) {
                    BookUpdateService.checkUpdate(this, bookInfo.bookid);
                } else {
                    long nextCheckTime = BookLatestChapterUpload.nextCheckTimeGet(bookInfo.bookid);
                    if (System.currentTimeMillis() > nextCheckTime) {
                        BookUpdateService.checkUpdate(this, bookInfo.bookid);
                    }
                }
            }
        }

        if (bookInfo != null) {
            // If either flag is 2, the catalog is refreshed when a network is available, replacing
            // any earlier refresh task. The loaded record is then saved with both flags set to 1,
            // which also happens offline, so this branch runs once per flagged state.
            if ((2 == bookInfo.hasRead || 2 == bookInfo.isUpdate)) {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (chapterReflashTask != null) {
                        chapterReflashTask.cancel(true);
                    }
                    chapterReflashTask = new ChapterReflashTask(this, true, false, bookInfo.bookid);
                    chapterReflashTask.executeNew();
                }

                BookInfo bookInfo2 = new BookInfo();
                bookInfo2.bookid = bookInfo.bookid;
                bookInfo.isUpdate = 1;
                bookInfo.hasRead = 1;
                BookDbUtil.updateBook(this, bookInfo);
            } else if (3 == bookInfo.isUpdate && NetworkUtils.isNetworkAvailable(this)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BookDbUtil.deleteBookCatalogs(ReaderActivity.this, bookInfo.bookid);
                    }
                }).start();
            }
            // The book status is updated for every book that has a record, whatever happened
            // above.
            BookUpdateService.updateBookStatus(this, bookInfo.bookid);
            // This runs only when the open book differs from mBookId. Network books (bookfrom 1)
            // that are finished (bookstatus 1) or serial with isEnd 2 request a recommendation;
            // other serial network books request the follow list; all remaining books clear
            // mRecommendBean. These groups match the end-of-book branches in toReaderChapter.
            if (mDoc != null && !mDoc.bookId.equals(mBookId)) {
                if (bookInfo.bookfrom == 1 && (bookInfo.bookstatus == 1 || (bookInfo.bookstatus == 2 && bookInfo.isEnd == 2))) {
                    // 请求推荐书籍
                    mBookId = bookInfo.bookid;
                    // The previous request of the same kind is cancelled before a new one starts,
                    // so at most one of each kind started here is running.
                    if (getRecommendBookTask != null) {
                        getRecommendBookTask.cancel(true);
                    }
                    getRecommendBookTask = new GetRecommendBookTask();
                    getRecommendBookTask.executeNew(mBookId);
                } else if (bookInfo.bookfrom == 1 && bookInfo.bookstatus == 2) {
                    // 请求追书系列书籍
                    mBookId = bookInfo.bookid;
                    if (getFollowBookTask != null) {
                        getFollowBookTask.cancel(true);
                    }
                    getFollowBookTask = new GetFollowBookTask();
                    getFollowBookTask.executeNew(mBookId);
                } else {
                    mRecommendBean = null;
                }
            }
        }
        //上传错误章节
        ArrayList chapterErrors = BookDbUtil.getErrorChapters(this);
        // Chapter error reports stored on the device are sent as one batch. SendChapterErrorTask
        // clears them only when the server status is "0", so a failed send leaves them for the
        // next initData.
        if (chapterErrors != null && chapterErrors.size() > 0) {
            if (sendChapterTask != null) {
                sendChapterTask.cancel(true);
            }
            sendChapterTask = new SendChapterErrorTask(this, chapterErrors);
            sendChapterTask.executeNew();
        }
    }

    /**
     * initData and onOpenBook share this task. Each cancels the earlier instance before starting a
     * new one.
     */
    ChapterReflashTask chapterReflashTask;

    @Override
    protected void initView() {
        // Looks up the views from the inflated layout. The reader view is the one view built in
        // code.
        ll_auto_read = (LinearLayout) findViewById(R.id.ll_auto_read);
        rl_finish_auto_read = (RelativeLayout) findViewById(R.id.rl_finish_auto_read);
        sb_auto_read = (SeekBar) findViewById(R.id.sb_auto_read);
        tv_speed_num = (TextView) findViewById(R.id.tv_speed_num);
        tv_speed_up = (TextView) findViewById(R.id.tv_speed_up);
        tv_speed_down = (TextView) findViewById(R.id.tv_speed_down);
        tv_change_auto_model = (TextView) findViewById(R.id.tv_change_auto_model);


        layout_titleBar = (ViewGroup) findViewById(R.id.layout_titleBar);
        layout_root = (ViewGroup) findViewById(R.id.layout_root);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);

        layout_menu_second = (LinearLayout) findViewById(R.id.layout_toolBar);
        reader_menu_catelog = (TextView) findViewById(R.id.reader_menu_catelog);
        reader_menu_download = (TextView) findViewById(R.id.reader_menu_download);
        reader_menu_progress = (TextView) findViewById(R.id.reader_menu_progress);
        reader_menu_brightness = (TextView) findViewById(R.id.reader_menu_brightness);
        reader_menu_more = (TextView) findViewById(R.id.reader_menu_more);

        relativelayout_menu_content = (RelativeLayout) findViewById(R.id.relativelayout_menu_content);

        toggleButton_mark = (ToggleButton) findViewById(R.id.toggleButton_mark);
        toggleButton_mode = (ToggleButton) findViewById(R.id.toggleButton_mode);

        button_back = (Button) findViewById(R.id.button_back);

        layout_bookView = (LinearLayout) findViewById(R.id.layout_bookview);
        // AkReaderView is created in code, given R.id.reader_view and added to the layout_bookview
        // container.
        bookview = new AkReaderView(this, null);
        bookview.setId(R.id.reader_view);
        layout_bookView.addView(bookview);


        textview_book_name = (TextView) findViewById(R.id.textview_book_name);
        linearlayout_more_function = (LinearLayout) findViewById(R.id.linearlayout_more_function);
        view_more_function = findViewById(R.id.view_more_function);
        imageview_call_phone = (ImageView) findViewById(R.id.imageview_call_phone);
        textview_show_progress = (TextView) findViewById(R.id.textview_show_progress);
        progressbar_download = (ProgressBar) findViewById(R.id.progressbar_download);
        relative_show_progress = (ViewGroup) findViewById(R.id.relative_show_progress);
        textview_hide_progress = (TextView) findViewById(R.id.textview_hide_progress);
        relative_titleBar2 = (RelativeLayout) findViewById(R.id.relative_titleBar2);
        textview_cancle_download = (TextView) findViewById(R.id.textview_cancle_download);
        textview_show_title_label = (TextView) findViewById(R.id.textview_show_title_label);
        linearlayout_bookreader_botom_item = (LinearLayout) findViewById(R.id.linearlayout_bookreader_botom_item);

        // Uses the same 25dp fallback as menuAction when the reported height is 0.
        statusBarHeight = ChannelUtils.getStatusBarHeight(this);
        if (statusBarHeight == 0) {
            statusBarHeight = (int) dp2Px(this, 25);
        }

        // Puts the status-bar height into the title bar's top margin, so the bar sits below the
        // status bar while the window itself lays out underneath it.
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layout_titleBar.getLayoutParams();
        layoutParams2.setMargins(layout_titleBar.getLeft(), statusBarHeight, layout_titleBar.getLeft()
                + layout_titleBar.getWidth(), statusBarHeight + layout_titleBar.getHeight());

    }

    @Override
    protected void setListener() {
        // Wires every menu view to onClick and the auto-read seek bar to AutoReadSeekBarListener.
        // It then attaches the bookmark and night-mode toggles and the four reader-view callbacks.
        rl_finish_auto_read.setOnClickListener(this);
        sb_auto_read.setOnSeekBarChangeListener(new AutoReadSeekBarListener());
        tv_speed_up.setOnClickListener(this);
        tv_speed_down.setOnClickListener(this);
        tv_change_auto_model.setOnClickListener(this);

        button_back.setOnClickListener(this);
        textview_book_name.setOnClickListener(this);
        layout_root.setOnClickListener(this);
        reader_menu_catelog.setOnClickListener(this);
        reader_menu_download.setOnClickListener(this);
        reader_menu_progress.setOnClickListener(this);
        reader_menu_brightness.setOnClickListener(this);
        reader_menu_more.setOnClickListener(this);

        // A bookmark is saved only if the page is not yet marked, and deleted only if it is
        // marked. When menuAction sets the toggle to match the current state, this listener
        // therefore writes nothing and shows no toast.
        toggleButton_mark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!isMarked(bookview.getDocument())) {
                        BookDbUtil.saveBookMark(ReaderActivity.this, getBookMark(bookview.getDocument()));
                        ToastUtil.show(ReaderActivity.this, Gravity.CENTER, "已成功添加书签。", Toast.LENGTH_SHORT);
                    }
                } else if (isMarked(bookview.getDocument())) {
                    BookDbUtil.deleteBookMark(ReaderActivity.this, getBookMark(bookview.getDocument()));
                    ToastUtil.show(ReaderActivity.this, Gravity.CENTER, "书签已删除。", Toast.LENGTH_SHORT);
                }
            }

            // Builds a bookmark for the current page. It stores the first 50 characters of the
            // page text, the percent turned from 0..100 into a fraction, and the current time.
            private BookMark getBookMark(DocInfo docInfo) {
                BookMark bookMark = new BookMark();
                bookMark.bookId = docInfo.bookId;
                bookMark.bookName = docInfo.bookName;
                bookMark.chapterId = docInfo.chapterId;
                bookMark.chapterName = docInfo.chapterName;
                bookMark.path = docInfo.path;
                bookMark.startPos = docInfo.startPosition;
                // A 120-character page gives its first 50 characters, a 30-character page is kept
                // whole, and null page text becomes an empty string.
                bookMark.showText = docInfo.pageText == null ? "" : (docInfo.pageText.length() > 50 ? docInfo.pageText.substring(0, 50)
                        : docInfo.pageText);
                bookMark.percent = getPercentStr(docInfo.percent / 100F);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                bookMark.markTime = dateFormat.format(new Date());
                return bookMark;
            }
        });

        // Switches between night mode (1) and day mode (0). Day mode also re-applies the saved
        // style, which the night branch does not do.
        toggleButton_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                PageStatistics.onEvent(getApplicationContext(), "d107");
                if (isChecked) {
                    applyReaderMode(1);
                    addMenuLog("");

                    // The toggle animates in two steps. When the first animation ends, the second
                    // starts and the background changes: readset_title_mode_2 for night,
                    // readset_title_mode_1 for day.
                    Animation moon_sun_animation = AnimationUtils.loadAnimation(ReaderActivity.this,
                            R.anim.anim_moon_sun);
                    moon_sun_animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggleButton_mode.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                                    R.anim.anim_moon_sun_in));
                            toggleButton_mode.setBackgroundResource(R.drawable.readset_title_mode_2);
                        }

                    });
                    toggleButton_mode.startAnimation(moon_sun_animation);


                    // The static BookView.currentView, when set, gets the dark or light open-book
                    // background to match the new mode.
                    if (BookView.currentView != null) {
                        BookView.currentView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.aa_shelf_icon_open_book_bg_black));
                    }
                    ToastUtil.show(ReaderActivity.this, Gravity.CENTER, "进入夜间阅读模式", Toast.LENGTH_SHORT);
                } else {

                    applyReaderMode(0);
                    int style = AppConfigManager.getInstance(ReaderActivity.this).getStyle();
                    applyStyle(style);

                    Animation moon_sun_animation = AnimationUtils.loadAnimation(ReaderActivity.this,
                            R.anim.anim_moon_sun);
                    moon_sun_animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            toggleButton_mode.startAnimation(AnimationUtils
                                    .loadAnimation(getActivity(), R.anim.anim_moon_sun_in));
                            toggleButton_mode.setBackgroundResource(R.drawable.readset_title_mode_1);

                        }
                    });
                    toggleButton_mode.startAnimation(moon_sun_animation);

                    if (BookView.currentView != null) {
                        BookView.currentView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.aa_shelf_icon_open_book_bg));
                    }

                    ToastUtil.show(ReaderActivity.this, Gravity.CENTER, "进入日间阅读模式", Toast.LENGTH_SHORT);
                }

            }
        });

        // These four listeners connect the reader view to this activity. Menu-area taps open the
        // menu, page changes drive chapter logic, selections are tracked, and the customer
        // listener draws the footer and supplies or stores mDoc.
        bookview.setOnMenuAreaClickListener(new AkBookOnMenuAreaClick());
        bookview.setOnPageChangeListener(new AkBookOnPageChange());
        bookview.setOnSelectionListener(new AkBookOnSelection());
        bookview.setOnCustomerListener(new AkBookOnCustomer());

        linearlayout_more_function.setOnClickListener(this);
        textview_hide_progress.setOnClickListener(this);
        textview_cancle_download.setOnClickListener(this);
        imageview_call_phone.setOnClickListener(this);
    }

    /**
     * Marks which menu tab is selected. The chosen child gets the plain menu colour and the others
     * get the selector; the loop starts at child 2, so the first two children are never changed.
     * For example, index 3 colours child 3 and gives children 2 and 4 the selector. The tag set
     * here records the open panel for the More click.
     */
    private void changeMenuBg(int index) {
        layout_menu_second.setTag(index);

        int count = layout_menu_second.getChildCount();
        for (int i = 2; i < count; i++) {
            View view = layout_menu_second.getChildAt(i);
            if (index == i) {
                view.setBackgroundResource(R.color.common_reader_menu_bg);
            } else {
                view.setBackgroundResource(R.drawable.com_reader_menu_selector);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Chooses the action by view id. Most menu actions end with addMenuLog, which only
        // refreshes mDoc.
        int id = v.getId();
        if (R.id.reader_menu_catelog == id) {
            // The catalog action closes the menu with the 500ms mask and switches to fullscreen
            // mode 1. It refreshes mDoc so the catalog activity receives the current position.
            PageStatistics.onEvent(getApplicationContext(), "d103");
            closeMenu(true);
            applyFullscreen(1);

            Intent intent = new Intent(this, ReaderCatelogActivity.class);
            refreshDocument();
            intent.putExtra("docInfo", mDoc);
            startActivity(intent);

            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

            addMenuLog("");
        } else if (R.id.reader_menu_progress == id) {
            // The progress panel is created once and reused; on later opens initData reloads its
            // values. It is tab index 2.
            if (readerProgressView == null) {
                readerProgressView = new ReaderProgressView(this);
            } else {
                readerProgressView.initData();
            }

            relativelayout_menu_content.removeAllViews();
            relativelayout_menu_content.addView(readerProgressView);
            changeMenuBg(2);
            addMenuLog("");
        } else if (R.id.reader_menu_download == id) {
            // Starts offline caching from the chapter after the current one.
            PageStatistics.onEvent(getApplicationContext(), "d102");
            refreshDocument();
            closeMenu(true);
            BookInfo bookInfo = BookDbUtil.getBookInfo(this, mDoc.bookId);
            // Local books (bookfrom 2, or no record, as at onCreate) cannot be cached offline.
            if (bookInfo == null || bookInfo.bookfrom == 2) {
                ToastUtil.show(this, Gravity.CENTER, "亲,本地书籍不支持离线缓存功能!", Toast.LENGTH_SHORT);
                return;
            }
            // The catalog entry after the current chapter is where any download starts. Null means
            // nothing is left to cache.
            CatelogInfo catelogInfo = BookDbUtil.getNextCatalog(this, mDoc.bookId, mDoc.chapterId);

            // Task type "4" marks a download started from this menu.
            ChapterLoadTask task = new ChapterLoadTask("4", bookInfo);
            // Books with payWay 2, or finished books (bookstatus 1) with payWay 1, skip the block
            // and load directly below. Every other combination, such as payWay 1 with bookstatus
            // 2, goes to the lot-size dialog and returns.
            if (bookInfo.payWay != 2) {
                if (bookInfo.bookstatus == 1 && bookInfo.payWay == 1) {

                } else {
                    if (catelogInfo != null) {
                        // The dialog is created once and reused. A download starts only if the
                        // dialog is not already showing, so a second tap does not start a second
                        // one.
                        if (lotSizeDownloadDialog == null) {
                            lotSizeDownloadDialog = new LotSizeDownloadDialog(this);
                        }
                        if (!lotSizeDownloadDialog.isShowing()) {
                            lotSizeDownloadDialog.download(bookInfo, catelogInfo, true, task, new ChapterLoadCallback(PerpareDataService.LoadCallback.GO_READER, this, catelogInfo));
                        }
                    } else {
                        ToastUtil.show(this, Gravity.CENTER, "亲,后续已无可离线缓存章节!", Toast.LENGTH_SHORT);
                    }
                    addMenuLog("");
                    return;
                }
            }
            // The direct load passes the fixed argument 10. If there is no next chapter it does
            // nothing and shows no toast, unlike the dialog branch.
            if (catelogInfo != null) {
                mService.loadChapter(bookInfo, catelogInfo, 10,
                        true, false, task, new ChapterLoadCallback(PerpareDataService.LoadCallback.GO_READER, this,
                                catelogInfo));
            }
            addMenuLog("");
        } else if (R.id.reader_menu_brightness == id) {
            // The brightness panel follows the same create-once pattern and is tab index 3.
            if (readerBrightnessView == null) {
                readerBrightnessView = new ReaderBrightnessView(this);
            } else {
                readerBrightnessView.initData();
            }
            relativelayout_menu_content.removeAllViews();
            relativelayout_menu_content.addView(readerBrightnessView);
            changeMenuBg(3);
            addMenuLog("");
        } else if (R.id.reader_menu_more == id) {
            // The tag comes from changeMenuBg. If the More panel (index 4) is already open,
            // tapping More does nothing; otherwise a new ReaderSettingView is built each time.
            if (Integer.parseInt(String.valueOf(layout_menu_second.getTag())) == 4) {

            } else {
                relativelayout_menu_content.removeAllViews();
                relativelayout_menu_content.addView(new ReaderSettingView(ReaderActivity.this, relativelayout_menu_content));
                changeMenuBg(4);
                addMenuLog("");
            }
        } else if (id == R.id.button_back) {
            bookview.stopAnim();
            checkFreeReader();
        } else if (id == R.id.textview_book_name) {
            this.checkFreeReader();
        } else if (id == R.id.layout_root) {
            // 阅读时，当点击菜单时，关闭菜单
            closeMenu(false);
        } else if (id == R.id.linearlayout_more_function) {
            showPopupWindow(v);
        } else if (id == R.id.textview_hide_progress) {
            relative_show_progress.setVisibility(View.GONE);
            if (mService != null) {
                mService.hideAllProgress();
            }
        } else if (id == R.id.textview_cancle_download) {
            relative_show_progress.setVisibility(View.GONE);
            if (mService != null) {
                mService.cancelAllWholeTasks();
            }

        } else if (id == R.id.imageview_call_phone) {
            // ACTION_DIAL only fills in the dialer with the number; the user still has to place
            // the call.
            PageStatistics.onEvent(getApplicationContext(), "d104");
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            Uri uri = Uri.parse("tel:4000000000");
            phoneIntent.setData(uri);
            startActivity(phoneIntent);
            addMenuLog("");
        } else if (R.id.rl_finish_auto_read == id) {
            finishAutoRead();
            ToastUtil.show(this, Gravity.CENTER, "您已退出自动阅读模式", Toast.LENGTH_SHORT);
            closeMenu(true);
        } else if (id == R.id.tv_speed_down) {
            // Each speed button moves the seek bar by one step, and the SeekBar keeps the value in
            // its range. setProgress fires onProgressChanged, which applies and stores the new
            // speed.
            sb_auto_read.setProgress(sb_auto_read.getProgress() - 1);

        } else if (id == R.id.tv_speed_up) {
            sb_auto_read.setProgress(sb_auto_read.getProgress() + 1);
        } else if (id == R.id.tv_change_auto_model) {
            // Switches between auto-read modes 3 and 4, restarts auto-read with the new mode and
            // closes the menu.
            changeAutoModel();
            closeMenu(true);
        }
    }

    /**
     * Hides the menu and returns to reading. With needDelay true it also blocks the menu from
     * reopening for a short time.
     */
    public void closeMenu(boolean needDelay) {
        // Matches the pauseAnim call in openMenu, so page animation runs again once the menu is
        // closed.
        bookview.resumeAnim();

        LogUtil.info("ReaderActivity: closeMenu,mask?" + needDelay);
        // openMenu compares the current time with menuMaskTime, and onResume resets it to 0.
        if (needDelay == true) {
            menuMaskTime = System.currentTimeMillis() + 500;// 500毫秒内屏蔽再次打开菜单
        }
        isMenuShow = false;

        applyFullscreen(0);

        layout_titleBar.setVisibility(View.INVISIBLE);
        linearlayout_bookreader_botom_item.setVisibility(View.INVISIBLE);
        layout_root.setVisibility(View.INVISIBLE);

        // 去除状态导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            tintManager.setStatusBarTintEnabled(false);
            tintManager.setNavBarTintEnabled(false);
        }


        // Calls layout() directly to move the download strip back to the top (0) at its current
        // size. This holds until the next layout pass.
        relative_show_progress.layout(relative_show_progress.getLeft(), 0, relative_show_progress.getLeft()
                + relative_show_progress.getWidth(), relative_show_progress.getHeight());

    }


    /**
     * Holds the time in milliseconds before which openMenu does nothing. 0 means no mask.
     */
    long menuMaskTime = 0;

    public void openMenu() {

        LogUtil.info("ReaderActivity: openMenu");
        // The menu opens only after the mask has expired. For example, closeMenu(true) at t=1000
        // sets the mask to 1500, so a tap at t=1300 is ignored and one at t=1600 opens the menu.
        if (System.currentTimeMillis() >= menuMaskTime) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setNavBarTintEnabled(false);
                tintManager.setStatusBarTintColor(getResources().getColor(R.color.reader_titleBar));
            }

            applyFullscreen(1);
            if (System.currentTimeMillis() >= menuMaskTime) {
                isMenuShow = true;
                menuAction();
            }

            // The menu always opens on the progress panel (tab index 2), whatever panel was open
            // last time.
            if (readerProgressView == null) {
                readerProgressView = new ReaderProgressView(this);
            } else {
                readerProgressView.initData();
            }

            relativelayout_menu_content.removeAllViews();
            relativelayout_menu_content.addView(readerProgressView);
            changeMenuBg(2);
            // Page animation is paused while the menu is visible; closeMenu resumes it.
            bookview.pauseAnim();
        }
    }

    /**
     * Shows the title bar, bottom bar and overlay with slide animations, then sets the bookmark
     * toggle to match the current page.
     */
    void menuAction() {

        isMenuShow = true;
        layout_titleBar.setVisibility(View.VISIBLE);

        toggleButton_mode.setVisibility(View.VISIBLE);

        Animation moon_sun_animation = AnimationUtils.loadAnimation(ReaderActivity.this, R.anim.anim_scale_sunmoon);
        toggleButton_mode.startAnimation(moon_sun_animation);
        // The status-bar height is read again each time the menu opens, with the same 25dp
        // fallback as initView.
        int statuHeight = ChannelUtils.getStatusBarHeight(this);
        if (statuHeight == 0) {
            statuHeight = (int) dp2Px(this, 25);
        }
        statusBarHeight = statuHeight;

        // The title bar slides down from one of its own heights above (-1.0) to its place (0) over
        // 200ms, slowing as it goes. The bottom bar below slides up from +1.0.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        layout_titleBar.startAnimation(animation);

        // The same animation object also runs on the download strip when it is visible, so both
        // move together.
        if (relative_show_progress.getVisibility() == View.VISIBLE) {
            relative_show_progress.startAnimation(animation);
        }

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        linearlayout_bookreader_botom_item.setVisibility(View.VISIBLE);
        TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        animation2.setInterpolator(new DecelerateInterpolator());
        animation2.setDuration(200);
        linearlayout_bookreader_botom_item.startAnimation(animation2);

        layout_root.setVisibility(View.VISIBLE);

        // Refreshes mDoc first so the bookmark check uses the page shown now. The toggle listener
        // then finds nothing to change.
        refreshDocument();
        if (isMarked(mDoc)) {
            toggleButton_mark.setChecked(true);
        } else {
            toggleButton_mark.setChecked(false);
        }
    }

    /**
     * Only night mode sets the moon/sun background here; in day mode the toggle keeps its current
     * background.
     */
    public void setReaderModeChecked(boolean isNightMode) {
        toggleButton_mode.setChecked(isNightMode);
        if (isNightMode) {
            toggleButton_mode.setBackgroundResource(R.drawable.readset_title_mode_2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-read is ended when the activity resumes, as it is in onPause, so returning to the
        // book never continues scrolling.
        if (isAutoRead) {
            finishAutoRead();
            ToastUtil.show(this, Gravity.CENTER, "您已退出自动阅读模式", Toast.LENGTH_SHORT);
        }
        ActivityListenerManager.getInstance().onActivityResume(this);
        // The mask is cleared so the menu can open right away after returning to the screen.
        menuMaskTime = 0;
        PageStatistics.onResume(this);
        if (isMenuShow) {
            applyFullscreen(1);
        } else {
            applyFullscreen(0);
        }
        // The header and footer flags live in the static ReaderSettings, so every reader view sees
        // the stored choice.
        ReaderSettings.showHeader = AppConfigManager.getInstance(this).getHeaderMode() == 1;

        // The font changes only when a font record exists. An unavailable font passes null to
        // setFonts.
        ReaderFontResBeanInfo.ReaderFontResBean bean = BookDbUtil.getReaderFont(this);
        if (bean != null) {
            if (bean.isAvailabe()) {
                setFonts(bean.path);
            } else {
                setFonts(null);
            }
        }
        ReaderSettings.showFooter = AppConfigManager.getInstance(this).getFooterMode() == 1;

        // Same steps as applyAnim: store the saved page-turn animation in ReaderSettings and in
        // the view, then redraw.
        int animMode = AppConfigManager.getInstance(this).getAnimStyle();
        ReaderSettings.animMode = animMode;
        bookview.setAnim(animMode);
        bookview.refresh(true);
        bookview.invalidate();

        // For each whole-book task of the current book that is not yet complete, the progress
        // strip is shown again. For example, 12 of 40 chapters shows 30%.
        if (mService != null) {

            List list = mService.getWholeTaskList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    LoadWholeORChaptersTaskInfo loadWholeTask = (LoadWholeORChaptersTaskInfo) list.get(i);
                    if (loadWholeTask != null && loadWholeTask.getBookInfo() != null && loadWholeTask.getBookInfo().bookid.equals(mDoc.bookId)) {
                        if (loadWholeTask.getAlreadydownNum() != loadWholeTask.getDownloadSumNum()) {
                            onDloadPublicProgress(loadWholeTask);
                        }
                    }
                }
            }
        }

        // Marks when reading resumed; onPause adds the time since then to the stored total.
        startReadTime = System.currentTimeMillis();

        ActionStatistics.record(this, ActionStatistics.Event.RESUME);

    }

    /**
     * Finishes the activity on the first failed check. openBook checks isFinishing afterwards so
     * it does not open a failed file.
     */
    private void checkFile() {
        File file = new File(mDoc.path);
        if (!file.exists()) {
            ToastUtil.show(this, Gravity.CENTER, "文件不存在。", Toast.LENGTH_LONG);
            finish();
            return;
        } else {
            // A file of 3 bytes or fewer counts as empty or damaged. Directories skip this size
            // check.
            if (file.isFile() && file.length() <= 3) {
                ToastUtil.show(this, Gravity.CENTER, "文件为空或已损坏", Toast.LENGTH_LONG);
                finish();
                return;
            }
        }
        // Lower-casing means ".TXT" and ".KF" are accepted too.
        String path = mDoc.path.toLowerCase();
        if (!path.endsWith(".txt")
                && !path.endsWith(".kf")) {
            ToastUtil.show(this, Gravity.CENTER, "亲,现在暂时不支持该格式的文件", Toast.LENGTH_LONG);
            finish();
            return;
        }
    }

    /**
     * The current document and reading position, shared by the listeners, menu actions and
     * onPause. Many places replace it: openBook, the page-turn callbacks, saveDocument and
     * refreshDocument.
     */
    DocInfo mDoc;

    /**
     * Refreshes from the reader view before returning, so callers get the position shown on
     * screen.
     */
    public DocInfo getDoc() {

        refreshDocument();
        return mDoc;
    }

    @Override
    public AkReaderView getReader() {
        return bookview;
    }

    /**
     * Redraws the view so drawBottom shows the new battery level; postInvalidate can be called
     * from any thread.
     */
    @Override
    public void onBatteryChange() {
        if (bookview != null) {
            bookview.postInvalidate();
        }
    }

    /**
     * A tap in the reader's menu area toggles the menu.
     */
    public class AkBookOnMenuAreaClick implements OnMenuAreaClickListener {

        @Override
        public void onClick() {
            showMenu();
        }
    }

    /**
     * The menu stays closed while ReaderAutoMode reports auto mode.
     */
    public void showMenu() {
        if (!ReaderAutoMode.getIns(this).isAutoMode()) {
            if (!isMenuShow) {
                openMenu();
            } else {
                // 阅读时，当点击菜单时，关闭菜单
                closeMenu(true);
            }
        }
    }


    /**
     * Keeps mDoc in step with page turns. For local books it names the chapter from the stored
     * catalog, and at chapter edges it crosses into the next or previous chapter.
     */
    class AkBookOnPageChange implements OnPageChangeListener {

        /**
         * Remembers the last chapter name applied, so the reader view reopens only once per
         * chapter and not on every page turn.
         */
        String preSetChapterName = null;

        @Override
        public void onTurnNextPage(final DocInfo doc) {
            LogUtil.log("ReaderActivity:onTurnNextPage");
            mDoc = doc;

            // Only local books (not net books, with a book id) have their chapter found by file
            // position.
            if (doc != null && !doc.isNetBook && !TextUtils.isEmpty(doc.bookId)) {

                long timePrepare = AppConfigManager.getInstance(getActivity()).getCatelogUpdateTime(doc.bookId);
                long timeModify = AppConfigManager.getInstance(getActivity()).getCatelogScanIndex(doc.bookId);
                // The lookup is skipped when the scanner is running, when the catalog was never
                // prepared (time 0), when the file changed after the catalog was prepared, or when
                // the stored scan index is anything but -1. Only a current, complete catalog is
                // used to map positions to chapters.
                if (CatelogScanner.scanEnabled
                        ||
                        (timePrepare == 0 ||
                                timePrepare < new File(doc.path).lastModified())
                        ||
                        timeModify != -1L) {

                } else {
                    // Maps the page's start position to its catalog entry. If the chapter name
                    // changed, the reader view reopens with the new chapter name and id.
                    CatelogInfo cat = BookDbUtil.getCatelogByPos(ReaderActivity.this, doc.bookId, doc.startPosition);
                    if (cat == null) {

                    } else {
                        // 判断章节名字是否已经设置
                        if (!TextUtils.isEmpty(cat.catelogname) && !TextUtils.equals(preSetChapterName, cat.catelogname)) {
                            preSetChapterName = cat.catelogname;
                            DocInfo docInfo = bookview.getDocInfo();
                            if (docInfo != null) {
                                docInfo.chapterName = cat.catelogname;
                                docInfo.chapterId = cat.catelogid;
                                bookview.reopen(docInfo, true);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Same chapter lookup as onTurnNextPage, run after a backward turn.
         */
        @Override
        public void onTurnPrePage(final DocInfo doc) {
            LogUtil.log("ReaderActivity:onTurnPrePage");
            mDoc = doc;

            if (doc != null && !doc.isNetBook && !TextUtils.isEmpty(doc.bookId)) {

                long timePrepare = AppConfigManager.getInstance(getActivity()).getCatelogUpdateTime(doc.bookId);
                long timeModify = AppConfigManager.getInstance(getActivity()).getCatelogScanIndex(doc.bookId);
                if (CatelogScanner.scanEnabled
                        ||
                        (timePrepare == 0 ||
                                timePrepare < new File(doc.path).lastModified())
                        ||
                        timeModify != -1L) {

                } else {
                    CatelogInfo cat = BookDbUtil.getCatelogByPos(ReaderActivity.this, doc.bookId, doc.startPosition);
                    if (cat == null) {

                    } else {
                        // 判断章节名字是否已经设置
                        if (!TextUtils.isEmpty(cat.catelogname) && !TextUtils.equals(preSetChapterName, cat.catelogname)) {
                            preSetChapterName = cat.catelogname;
                            DocInfo docInfo = bookview.getDocInfo();
                            if (docInfo != null) {
                                docInfo.chapterName = cat.catelogname;
                                docInfo.chapterId = cat.catelogid;
                                bookview.reopen(docInfo, true);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Called when the reader reaches the end of a chapter.
         */
        @Override
        public void onChapterEnd(DocInfo doc, boolean userTurn) {
            LogUtil.log("ReaderActivity:onChapterEnd");

            // The end mark is saved on every chapter end, including automatic ones, so returning
            // to this chapter later can open on its last page.
            setEndBookMark();

            // Only a turn made by the user crosses into the next chapter; ending auto mode first
            // stops scrolling across the chapter change.
            if (userTurn) {
                ReaderAutoMode.getIns(ReaderActivity.this).stopAutoMode();
                refreshDocument();
                if (mDoc != null) {
                    BookInfo bookInfo = BookDbUtil.getBookInfo(ReaderActivity.this, mDoc.bookId);
                    CatelogInfo catelogInfo = BookDbUtil.getNextCatalog(ReaderActivity.this, mDoc.bookId, mDoc.chapterId);
                    // Network books (bookfrom 1) go through toReaderChapter, which handles paid
                    // and not-yet-downloaded chapters and the end of the book. Other books open
                    // the next chapter only when its file is available; otherwise they show the
                    // last-page toast.
                    if (bookInfo != null && bookInfo.bookfrom == 1) {
                        toReaderChapter(catelogInfo, bookInfo, TURN_NEXT_ACTION);
                    } else {
                        if (catelogInfo != null && catelogInfo.isAvailable()) {
                            intoReaderTurnNext(catelogInfo);
                        } else {
                            ToastUtil.show(ReaderActivity.this, Gravity.CENTER, LAST_PAGE, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }

        /**
         * The mirror of onChapterEnd for going backward, but it saves no end mark.
         */
        @Override
        public void onChapterStart(DocInfo doc, boolean userTurn) {

            LogUtil.log("ReaderActivity:onChapterStart");
            if (userTurn) {
                refreshDocument();
                BookInfo bookInfo = BookDbUtil.getBookInfo(ReaderActivity.this, mDoc.bookId);
                CatelogInfo catelogInfo = BookDbUtil.getPrevCatelogInfo(ReaderActivity.this, mDoc.bookId, mDoc.chapterId);
                if (bookInfo != null && bookInfo.bookfrom == 1) {

                    toReaderChapter(catelogInfo, bookInfo, TURN_PRE_ACTION);
                } else {

                    if (catelogInfo != null && catelogInfo.isAvailable()) {
                        intoReaderTurnPre(catelogInfo);
                    } else {
                        ToastUtil.show(ReaderActivity.this, Gravity.CENTER, FIRT_PAGE, Toast.LENGTH_SHORT);
                    }
                }
            }

        }

        /**
         * Builds the previous chapter's DocInfo for the reader to open next. It returns null when
         * there is no previous chapter or the chapter may not be opened directly.
         */
        @Override
        public DocInfo getPreDocInfo() {
            LogUtil.log("ReaderActivity:getPreDocInfo");
            DocInfo docInfo = null;
            // 加载上一章
            CatelogInfo curr = BookDbUtil.getPrevCatelogInfo(ReaderActivity.this, mDoc.bookId, mDoc.chapterId);
            BookInfo bookinfo = BookDbUtil.getBookInfo(ReaderActivity.this, mDoc.bookId);

            if (curr != null && curr.isAvailable()) {
                // Because && binds tighter than ||, this reads allowOpenDirect ||
                // (limitConfirmStatus != 1 && !readMask). For example, with allowOpenDirect false,
                // limitConfirmStatus 0 and readMask false the chapter opens; with
                // limitConfirmStatus 1 it does not.
                if (ReaderUtils.allowOpenDirect(bookinfo, curr)
                        ||
                        bookinfo.getLimitConfirmStatus() != 1
                        &&
                        !ReaderUtils.readMask(ReaderActivity.this, mDoc.bookId)) {
                    docInfo = new DocInfo();
                    docInfo.bookId = mDoc.bookId;
                    docInfo.bookName = mDoc.bookName;
                    docInfo.chapterId = curr.catelogid;
                    docInfo.chapterName = curr.catelogname;
                    docInfo.path = curr.path;
                    // Starts at the chapter's saved end mark. Without one it uses Long.MAX_VALUE,
                    // the largest position, as intoReaderTurnPre does.
                    BookMark bookMark = getEndBookMark(curr.path);
                    if (bookMark == null) {
                        docInfo.startPosition = Long.MAX_VALUE;
                    } else {
                        docInfo.startPosition = bookMark.startPos;
                    }
                }
            }
            return docInfo;
        }

        /**
         * Unlike getPreDocInfo it refreshes mDoc first, and the next chapter always starts at
         * position 0. The same open rule decides whether a DocInfo is built.
         */
        @Override
        public DocInfo getNextDocInfo() {
            LogUtil.log("ReaderActivity:getNextDocInfo");
            DocInfo docInfo = null;
            refreshDocument();
            CatelogInfo curr = BookDbUtil.getNextCatalog(ReaderActivity.this, mDoc.bookId, mDoc.chapterId);

            BookInfo bookinfo = BookDbUtil.getBookInfo(ReaderActivity.this, mDoc.bookId);


            if (curr != null && curr.isAvailable()) {
                if (ReaderUtils.allowOpenDirect(bookinfo, curr)
                        ||
                        bookinfo.getLimitConfirmStatus() != 1
                        &&
                        !ReaderUtils.readMask(ReaderActivity.this, mDoc.bookId)) {
                    docInfo = new DocInfo();
                    docInfo.bookId = mDoc.bookId;
                    docInfo.bookName = mDoc.bookName;
                    docInfo.chapterId = curr.catelogid;
                    docInfo.chapterName = curr.catelogname;
                    docInfo.startPosition = 0;
                    docInfo.path = curr.path;
                }
            }
            return docInfo;
        }

        /**
         * Runs after the reader has opened a document. It records the current chapter, starts
         * follow-up loading and shows the progress label.
         */
        @Override
        public void onOpenBook() {
            LogUtil.log("ReaderActivity:onOpenBook");

            // Nothing is done once the activity is finishing.
            if (isFinishing()) return;
            refreshDocument();
            if (mDoc == null) {
                ToastUtil.show(ReaderActivity.this, Gravity.CENTER, "图书信息为空", Toast.LENGTH_SHORT);
            } else {
                if (!TextUtils.isEmpty(mDoc.bookName)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textview_book_name.setText(mDoc.bookName);
                        }
                    });
                }

                // A partial BookInfo carrying only the id, current chapter and open time is passed
                // to updateBook.
                BookInfo bookInfo = new BookInfo();
                bookInfo.bookid = mDoc.bookId;
                bookInfo.currentCatelogId = mDoc.chapterId;
                bookInfo.time = "" + System.currentTimeMillis();
                BookDbUtil.updateBook(ReaderActivity.this, bookInfo);

                BookInfo dbBookInfo = BookDbUtil.getBookInfo(ReaderActivity.this, mDoc.bookId);
                CatelogInfo curr = BookDbUtil.getCatelog(ReaderActivity.this, mDoc.bookId, mDoc.chapterId);

                // For network books it checks whole-book payment, writes isread "0" for this
                // chapter, and starts a shelf chapter load with task type "3".
                if (dbBookInfo != null && dbBookInfo.bookfrom == 1) {
                    if (curr != null && mService != null) {
                        mService.checkWholeBookPay(dbBookInfo, curr, ReaderActivity.this);
                    }

                    CatelogInfo cur = new CatelogInfo(mDoc.bookId, mDoc.chapterId);
                    cur.isread = "0";
                    BookDbUtil.updateCatelogInfo(ReaderActivity.this, cur);

                    if (mService != null) {
                        ChapterLoadTask task = new ChapterLoadTask("3",
                                dbBookInfo);
                        mService.startShelfChapterLoad(dbBookInfo, BookShelfHelper.getShelfBookId(mService), ReaderActivity.this, task);
                    }
                }
                // Serial books (bookstatus 2) with a network refresh their catalog, and only when
                // the chapter just opened is the last one.
                if (dbBookInfo != null && dbBookInfo.bookstatus == 2) {
                    if (NetworkUtils.isNetworkAvailable(ReaderActivity.this)) {
                        CatelogInfo lastCatelog = BookDbUtil.getLastCatelog(ReaderActivity.this, mDoc.bookId);
                        if (lastCatelog != null && TextUtils.equals(lastCatelog.catelogid, mDoc.chapterId)) { // 只有打开的是最后一章时才刷新
                            if (chapterReflashTask != null) {
                                chapterReflashTask.cancel(true);
                            }
                            chapterReflashTask = new ChapterReflashTask(ReaderActivity.this, true, false,
                                    mDoc.bookId);
                            chapterReflashTask.executeNew();
                        }
                    }
                }
                // The progress label is set on the UI thread from the posPercentEffect that
                // onPause stored for this chapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        CatelogInfo curr = BookDbUtil.getCatelog(ReaderActivity.this, mDoc.bookId, mDoc.chapterId);
                        if (curr != null) {
                            // posPercentEffect is a float percent (0..100), so / 100 gives the
                            // 0..1 fraction that getPercentStr takes.
                            String percent = getPercentStr(curr.posPercentEffect / 100);
                            textview_show_progress.setText(percent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the start and end of a text selection are tracked. There are no highlights or notes, so
     * both lists return null.
     */
    class AkBookOnSelection implements OnSelectionListener {

        @Override
        public void onSelectionStart(DocInfo doc) {
            ReaderTracker.track("");
        }

        @Override
        public void onSelectionEnd(DocInfo doc) {
            ReaderTracker.track("");
        }

        @Override
        public void onNoteAreaClick(DocInfo doc) {

        }

        @Override
        public void onHighlightAreaClick(DocInfo doc) {

        }

        @Override
        public ArrayList<?> getHighlightPosList(DocInfo doc) {
            return null;
        }

        @Override
        public ArrayList<?> getNotePosList(DocInfo doc) {
            return null;
        }

    }

    /**
     * Supplies and stores the reader's DocInfo through mDoc and draws the footer: battery icon,
     * footer text and reading percent.
     */
    class AkBookOnCustomer extends AbsAkBookOnCustomer {
        private Paint paintTextL = new Paint();// 左画笔
        private Paint paintTextR = new Paint();// 右画笔
        private Paint paintStroke = new Paint();// 空心画笔
        private Paint paintBtyHead = new Paint();// 电池头画笔
        private Paint paintSolid = new Paint();// 实心画笔
        /**
         * Sizes given in dp are multiplied by this density; for example, 13dp text is 39px at
         * density 3.0.
         */
        float desityScal = getResources().getDisplayMetrics().density;
        float strokeSize = 1;

        public AkBookOnCustomer() {
            paintTextL.setTextSize(13 * desityScal);
            paintTextL.setAntiAlias(true);
            paintTextL.setTextAlign(Paint.Align.LEFT);
            paintTextR.setTextSize(13 * desityScal);
            paintTextR.setAntiAlias(true);
            paintTextR.setTextAlign(Paint.Align.RIGHT);
            paintStroke.setStyle(Paint.Style.STROKE);
            strokeSize = 1 * desityScal;
            paintStroke.setStrokeWidth(strokeSize);

            paintBtyHead.setStyle(Paint.Style.FILL);

            paintSolid.setStyle(Paint.Style.FILL);
        }

        /**
         * Returns mDoc whatever isEffect is.
         */
        @Override
        public DocInfo readDocument(boolean isEffect) {
            return mDoc;
        }

        /**
         * Keeps mDoc in step with the reader. A null document is ignored and the result is always
         * 0.
         */
        @Override
        public int saveDocument(DocInfo doc, boolean isEffect) {
            if (doc != null) {
                mDoc = doc;
            }
            return 0;
        }

        /**
         * Draws the bottom bar on each page.
         */
        @Override
        protected void drawBottom(Canvas canvas, int width, int height, float per) {

            // The battery level is turned into a 0..1 fraction and clamped; for example, 105
            // becomes 1.0 and -3 becomes 0.
            float percent = getBatteryLevel() / 100F;
            if (percent > 1) {
                percent = 1;
            } else if (percent < 0) {
                percent = 0;
            }

            boolean isCharging = getBatteryIsCharging();

            int fontColor = ReaderSettings.textColor;
            int batteryColor = fontColor;
            // When not charging the battery fill uses the text colour. When charging, one fixed
            // colour is used below 0.2, another below 0.9, and a third from 0.9 up; for example,
            // 0.5 gets the middle colour.
            if (isCharging) {
                if (percent < 0.2) {
                    batteryColor = 0x80ff0000;
                } else if (percent < 0.9) {
                    batteryColor = 0xffffd070;
                } else {
                    batteryColor = 0x8000ff00;
                }
            }

            // At density 2: Y=20, w_battle=40 and h_battle=18. The battery body then starts at sx
            // = endRight - 40 and sy = height - 38.
            int Y = (int) (10 * desityScal);

            int w_battle = (int) (20 * desityScal);
            int h_battle = (int) (9 * desityScal);

            paintStroke.setColor(ReaderSettings.textColor);

            paintBtyHead.setColor(ReaderSettings.textColor);

            paintSolid.setColor(batteryColor);

            paintTextL.setColor(ReaderSettings.textColor);

            paintTextR.setColor(ReaderSettings.textColor);


            float startLeft = ReaderSettings.leftMargin;

            float endRight = width - ReaderSettings.rightMargin;

            float sx = endRight - w_battle;
            int sy = height - Y - h_battle;

            // The outline is inset by half the stroke width, so the line stays inside the 40x18
            // box.
            canvas.drawRect(sx + strokeSize / 2, sy + strokeSize / 2,//
                    sx + w_battle - strokeSize / 2, sy + h_battle - strokeSize / 2, paintStroke);

            // The terminal sits right of the body, from h/5 to h - h/5 down the body and h/6 wide,
            // using integer division. With h=18 it spans sy+3 to sy+15 and is 3px wide.
            canvas.drawRect(sx + w_battle,//
                    sy + h_battle / 5,//
                    sx + w_battle + h_battle / 6, sy + h_battle - h_battle / 5, paintBtyHead);

            // The fill width is (w - stroke) * percent. With w=40, stroke=2 and 50% charge it is
            // 19, so the fill runs from sx+3 to sx+18.
            float tmp_w = (w_battle - strokeSize) * percent;
            canvas.drawRect(sx + strokeSize + 1,//
                    sy + strokeSize + 1,//
                    sx + tmp_w - 1, sy + h_battle - strokeSize - 1, paintSolid);


            // The footer text is right-aligned to end 5dp left of the battery. The percent is
            // left-aligned at the left margin. Both share the baseline height - Y.
            canvas.drawText(ReaderSettings.footerText, sx - 5 * desityScal, height - Y, paintTextR);

            String percentStr = getPercentStr(per / 100F);

            canvas.drawText(percentStr, startLeft, height - Y, paintTextL);
            // The progress panel, if it exists, is refreshed on every footer draw, so its values
            // follow page turns.
            if (readerProgressView != null) {
                readerProgressView.refresh();
            }
        }

        @Override
        protected void drawTop(Canvas canvas, int width, int height, float percent) {

        }
    }

    // 设置字体
    public boolean setFonts(String path) {
        // Passing null clears the custom font (onResume does this when the stored font is
        // unavailable). The view is refreshed and redrawn whatever the result.
        boolean isSuccess = bookview.setFontFile(path);
        bookview.refresh(true);
        bookview.postInvalidate();
        return isSuccess;
    }

    /**
     * Turns the stored font-size index into dp through getTextSizeDP, then into pixels.
     */
    private void setTextSizeCur() {
        applyFontSize(dp2Px(this, getTextSizeDP()));
    }

    /**
     * Multiplies by display density; for example, 16dp at 3.0 is 48px.
     */
    private float dp2Px(Activity activity, float value) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density * value;
    }

    private int getTextSizeDP() {
        // The index is clamped to the array. For example, with 7 entries a stored 9 uses index 6
        // and -1 uses index 0.
        int i = AppConfigManager.getInstance(this).getFontSizeIndex();

        // The stored index is clamped into FONT_SIZES, so a bad stored value cannot go out of
        // bounds.
        if (i < 0) {
            i = 0;
        } else if (i > AppConfigManager.FONT_SIZES.length - 1) {
            i = AppConfigManager.FONT_SIZES.length - 1;
        }

        return AppConfigManager.FONT_SIZES[i];
    }

    /**
     * Sets the reader margins in pixels in the static ReaderSettings, which every reader view
     * shares. At density 3 the top margin is 108px and the sides are 48px.
     */
    private void initReaderView() {
        ReaderSettings.topMargin = dp2Px(this, 36);
        ReaderSettings.bottomMargin = dp2Px(this, 30);

        ReaderSettings.leftMargin = dp2Px(this, 16);
        ReaderSettings.rightMargin = dp2Px(this, 16);

        ReaderSettings.headerHeight = dp2Px(this, 20);
        ReaderSettings.lineSpacingExtra = 0;
    }

    // 打开图书
    final void openBook(Intent intent) {

        // The document comes from the "docInfo" extra. Callers that launch this activity and the
        // intoReaderTurn* methods both use this key.
        mDoc = (DocInfo) intent.getSerializableExtra("docInfo");

        // With no path yet, the user sees a toast and the activity exits 100ms later without
        // opening anything.
        if (mDoc.path == null) {
            ToastUtil.show(this, Gravity.CENTER, "亲,文件正在加载中,请稍后重试", Toast.LENGTH_LONG);
            applyFullscreen(1);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    applyFullscreen(0);
                    ActionStatistics.record(ReaderActivity.this, ActionStatistics.Event.EXIT);
                    finish();
                }
            }, 100);
            return;
        } else {
            // checkFile may already have finished the activity; returning here keeps the reader
            // view from opening a file that failed the checks.
            checkFile();
            if (isFinishing()) {
                return;
            }
        }
        if (mDoc != null && !TextUtils.isEmpty(mDoc.bookId)) {
            BookInfo bookinfo = BookDbUtil.getBookInfo(this, mDoc.bookId);
            if (bookinfo == null || bookinfo.payWay != 2) {
                String appName = getString(R.string.app_name);
                if ("快看小说".equals(appName) || "快看免费小说".equals(appName)) {
                    applyCopyrightImg(((BitmapDrawable) getResources().getDrawable(R.drawable.readset_migu_logo)).getBitmap());
                }

            } else {
                applyCopyrightImg(null);
            }
        }
        bookview.open(mDoc);
    }

    /**
     * Opens the previous chapter at its saved end mark, or at Long.MAX_VALUE if there is none. It
     * does nothing if the catalog entry or its book record is missing.
     */
    public void intoReaderTurnPre(final CatelogInfo turnPreCatelogInfo) {
        if (turnPreCatelogInfo == null) return;
        BookInfo bookInfo = BookDbUtil.getBookInfo(getApplicationContext(), turnPreCatelogInfo.bookid);
        if (bookInfo == null) return;
        DocInfo docInfo = new DocInfo();
        docInfo.bookId = bookInfo.bookid;
        docInfo.bookName = bookInfo.bookname;
        docInfo.chapterId = turnPreCatelogInfo.catelogid;
        docInfo.chapterName = turnPreCatelogInfo.catelogname;
        BookMark bookMark = getEndBookMark(turnPreCatelogInfo.path);
        if (bookMark == null) {
            docInfo.startPosition = Long.MAX_VALUE;
        } else {
            docInfo.startPosition = bookMark.startPos;
        }
        if (mDoc != null) {
            // The isNetBook flag carries over from the current document into the new chapter's DocInfo.
            docInfo.isNetBook = mDoc.isNetBook;
        }
        docInfo.path = turnPreCatelogInfo.path;
        // The intent only carries the DocInfo. openBook reopens the reader in this same activity
        // and no new activity starts.
        Intent intent = new Intent(ReaderActivity.this, ReaderActivity.class);
        intent.putExtra("docInfo", docInfo);
        openBook(intent);
    }

    /**
     * Opens the next chapter from position 0 in this same activity, with the same null checks as
     * intoReaderTurnPre.
     */
    public void intoReaderTurnNext(final CatelogInfo turnNextCatelogInfo) {
        if (turnNextCatelogInfo == null) return;
        BookInfo bookInfo = BookDbUtil.getBookInfo(getApplicationContext(), turnNextCatelogInfo.bookid);
        if (bookInfo == null) return;
        DocInfo docInfo = new DocInfo();
        docInfo.bookId = bookInfo.bookid;
        docInfo.bookName = bookInfo.bookname;
        docInfo.chapterId = turnNextCatelogInfo.catelogid;
        docInfo.chapterName = turnNextCatelogInfo.catelogname;
        docInfo.startPosition = 0;
        if (mDoc != null) {
            docInfo.isNetBook = mDoc.isNetBook;
        }
        docInfo.path = turnNextCatelogInfo.path;
        Intent intent = new Intent(ReaderActivity.this, ReaderActivity.class);
        intent.putExtra("docInfo", docInfo);
        openBook(intent);
    }

    /**
     * Saves a type 4 mark at the current page. Its endPos holds the current font size in dp, the
     * same value getEndBookMark puts in its query. Any exception is swallowed, so a failed save
     * never interrupts the chapter change.
     */
    private void setEndBookMark() {
        try {
            if (mDoc != null) {
                BookMark bookMark = new BookMark();
                bookMark.type = 4;
                bookMark.bookId = mDoc.bookId;
                bookMark.bookName = mDoc.bookName;
                bookMark.chapterId = mDoc.chapterId;
                bookMark.chapterName = mDoc.chapterName;
                bookMark.path = mDoc.path;
                bookMark.startPos = mDoc.startPosition;
                bookMark.endPos = getTextSizeDP();
                bookMark.percent = getPercentStr(mDoc.percent / 100F);
                if (mDoc.pageText != null) {
                    bookMark.showText = mDoc.pageText.length() > 50 ? mDoc.pageText.substring(0, 50) : mDoc.pageText;
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                String markTime = dateFormat.format(new Date());
                bookMark.markTime = markTime;

                LogUtil.debug("ReaderBookMark: set " + bookMark.path + ":" + bookMark.startPos);
                BookDbUtil.saveBookMark(this, bookMark);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds a query for type 4, the chapter path and the current font size in dp. It returns the
     * stored mark, or null when BookDbUtil finds none.
     */
    private BookMark getEndBookMark(String path) {
        BookMark bookMark = new BookMark();
        bookMark.type = 4;
        bookMark.path = path;
        bookMark.endPos = getTextSizeDP();
        BookMark savedMark = BookDbUtil.getBookMark(this, bookMark);
        LogUtil.debug("ReaderBookMark: get " + bookMark.path + ":" + bookMark.startPos);
        return savedMark;
    }

    /**
     * The path comes from mDoc while the position comes from the argument. Callers pass the
     * document currently shown.
     */
    public boolean isMarked(DocInfo docInfo) {
        BookMark bookMark = new BookMark();
        bookMark.path = mDoc.path;
        bookMark.startPos = docInfo.startPosition;
        return BookDbUtil.isBookMarked(this, bookMark);
    }

    /**
     * Applies auto-read speed changes from the seek bar and from the speed buttons.
     */
    class AutoReadSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                bookview.pauseAnim();
                // Seek bar progress starts at 0 and speed at 1, so progress 4 means speed 5. Each
                // change is stored under "auto.read.speed".
                int speed = progress + 1;
                tv_speed_num.setText(String.valueOf(speed));
                AppConfigManager.getInstance(ReaderActivity.this).putInt("auto.read.speed", speed);
                bookview.setSpeed(speed);
            } catch (Exception e) {
                try {
                    startAutoRead();
                } catch (Exception e1) {
                    LogUtil.logException(e1);
                }
            }
        }
    }

    /**
     * Restores the saved page-turn animation. finishAutoRead uses it to undo the animation mode
     * that startAutoRead set.
     */
    public void applyAnim() {
        int animMode = AppConfigManager.getInstance(this).getAnimStyle();
        ReaderSettings.animMode = animMode;
        bookview.setAnim(animMode);
        bookview.refresh(true);
        bookview.invalidate();
    }

    /**
     * Undoes startAutoRead: the menu panels return, the auto-read bar hides, animation stops and
     * the saved animation returns. Read state becomes 3.
     */
    public void finishAutoRead() {
        isAutoRead = false;
        relativelayout_menu_content.setVisibility(View.VISIBLE);
        layout_menu_second.setVisibility(View.VISIBLE);
        ll_auto_read.setVisibility(View.GONE);
        bookview.stopAnim();
        applyAnim();
        AppConfigManager.getInstance(this).setReadState(3);
        refreshCloseScreenTime();
    }

    /**
     * The stored auto_read_code (default "3") is also used as the animation mode. Speed defaults
     * to 5, which sets the seek bar to 4. Read state becomes 4.
     */
    public void startAutoRead() {
        isAutoRead = true;
        relativelayout_menu_content.setVisibility(View.GONE);
        layout_menu_second.setVisibility(View.GONE);
        ll_auto_read.setVisibility(View.VISIBLE);
        String code = AppConfigManager.getInstance(this).getString("auto_read_code", "3");
        ReaderSettings.animMode = Integer.parseInt(code);
        bookview.setAnim(Integer.parseInt(code));
        bookview.refresh(true);
        bookview.invalidate();
        int speed = AppConfigManager.getInstance(this).getInt("auto.read.speed", 5);

        // setProgress triggers onProgressChanged, which stores the same speed again and pauses the
        // animation.
        sb_auto_read.setProgress(speed - 1);
        bookview.setSpeed(speed);
        changeModelTextViewColor(Integer.parseInt(AppConfigManager.getInstance(this).getString(
                "auto_read_code", "3")));
        AppConfigManager.getInstance(this).setReadState(4);
        refreshCloseScreenTime();

    }

    /**
     * Switches the stored code: 3 becomes 4, and any other value, 4 included, becomes 3.
     */
    public void changeAutoModel() {
        int code = 3;
        if (Integer.parseInt(AppConfigManager.getInstance(this).getString("auto_read_code",
                "3")) == 3) {
            code = 4;
        } else {
            code = 3;
        }
        AppConfigManager.getInstance(this).putString("auto_read_code", String.valueOf(code));
        startAutoRead();
        changeModelTextViewColor(code);
    }

    /**
     * Colours characters 0-2 and 3-5 of the label with two different spans. Code 4 and code 3 swap
     * which range gets which colour, and any other code leaves the label plain. The label must be
     * at least five characters long.
     */
    public void changeModelTextViewColor(int modelCode) {
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_change_auto_model.getText().toString());
        ForegroundColorSpan pressSpan = new ForegroundColorSpan(0xff6a6e6f);
        ForegroundColorSpan noPressSpan = new ForegroundColorSpan(0xffeb8a00);
        if (4 == modelCode) {
            builder.setSpan(pressSpan, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(noPressSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (3 == modelCode) {
            builder.setSpan(noPressSpan, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(pressSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_change_auto_model.setText(builder);
    }

    /**
     * Every key press reapplies brightness and restarts the screen-off timer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        applyBrightness();
        reStartScreenControl();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back clears the static scanEnabled flag, then falls through to the base
                // handling.
                CatelogScanner.scanEnabled = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys turn pages only when volume-key mode is 1 and the menu is hidden.
                // Returning true consumes the key, so the volume stays the same.
                if (AppConfigManager.getInstance(this).getVolumeKeyMode() == 1
                        && !isMenuShow) {
                    turnPrePage();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (AppConfigManager.getInstance(this).getVolumeKeyMode() == 1
                        && !isMenuShow) {
                    turnNextPage();
                    return true;
                }
                break;
            // The menu key toggles the menu and is always consumed.
            case KeyEvent.KEYCODE_MENU:
                showMenu();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void turnNextPage() {
        if (bookview != null) {
            bookview.turnNext(false);
        }
    }

    public void turnPrePage() {
        if (bookview != null) {
            bookview.turnPre(false);
        }
    }

    /**
     * Returns true for every key, so no key-up reaches the base class. Back first ends auto-read;
     * otherwise it closes the menu or goes through checkFreeReader.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isAutoRead) {
                    finishAutoRead();
                    ToastUtil.show(this, Gravity.CENTER, "您已退出自动阅读模式", Toast.LENGTH_SHORT);
                    break;
                }
                if (isMenuShow) { // 当菜单显示出来的时候
                    closeMenu(true);
                } else {
                    checkFreeReader();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (AppConfigManager.getInstance(this).getVolumeKeyMode() == 1) {
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (AppConfigManager.getInstance(this).getVolumeKeyMode() == 1) {
                }
                break;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch, including touches a child view consumes. onTouchEvent below also
        // restarts the screen timer, but only for touches no view consumed.
        applyBrightness();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        applyBrightness();
        reStartScreenControl();
        return super.onTouchEvent(event);
    }

    /**
     * Books whose record has isAddBook 1 get the add-to-shelf dialog; any other book leaves the
     * reader at once. If mDoc is null nothing happens.
     */
    public void checkFreeReader() {
        refreshDocument();
        if (mDoc != null) {
            BookInfo book = BookDbUtil.getBookInfo(this, mDoc.bookId);
            if (book != null && book.isAddBook == 1) {
                BookToShelfDialog dialog = new BookToShelfDialog(ReaderActivity.this, book.bookid);
                dialog.show();
            } else {
                applyFullscreen(1);
                finish();
            }
        }
    }

    /**
     * Shows the more-functions popup with two items: chapter error report and book details.
     */
    private void showPopupWindow(View v) {
        View contentView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.popuwindow_reader_activity, null);

        // The popup is focusable, so it takes key and touch focus while shown.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        LinearLayout ll_pop_reader_feckback_error = (LinearLayout) contentView.findViewById(R.id.ll_pop_reader_feckback_error);
        LinearLayout ll_pop_reader_detail = (LinearLayout) contentView.findViewById(R.id.ll_pop_reader_detail);
        ll_pop_reader_feckback_error.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageStatistics.onEvent(getApplicationContext(), "d108");
                popupWindow.dismiss();
                if (mDoc != null) {
                    BookInfo bookInfo = BookDbUtil.getBookInfo(getActivity(), mDoc.bookId);
                    CatelogInfo catelogInfo = BookDbUtil.getCatelog(getActivity(), mDoc.bookId, mDoc.chapterId);
                    if (bookInfo != null && catelogInfo != null
                            && !TextUtils.isEmpty(bookInfo.bookid)
                            && !TextUtils.isEmpty(catelogInfo.catelogid)) {
                        // The report dialog is created on first use with that moment's book and
                        // chapter, then reused.
                        if (dialogErrorReport == null) {
                            dialogErrorReport = new ErrorReportDialog(ReaderActivity.this, bookInfo, catelogInfo);
                        }
                        dialogErrorReport.showDialog();
                    }
                }
                addMenuLog("");
            }
        });

        ll_pop_reader_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageStatistics.onEvent(getApplicationContext(), "d109");
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(), com.tormedex.activity.BookDetailActivity.class);
                intent.putExtra("type", "2");
                if (mDoc != null) {
                    intent.putExtra("bookId", mDoc.bookId);
                }
                startActivity(intent);
                addMenuLog("");
            }
        });
        // The error-report item is shown only for network books (bookfrom 1).
        setChapterErrorVisibility(ll_pop_reader_feckback_error);

        popupWindow.setTouchable(true);

        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });

        // 设置背景后点击外部区域或Back键可关闭PopupWindow
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup is placed at the right edge, 20px in, with its top at the title bar's bottom
        // in window coordinates.
        int[] location = new int[2];
        layout_titleBar.getLocationInWindow(location);
        popupWindow.setAnimationStyle(R.style.PopupReaderAnimation);

        popupWindow.showAtLocation(layout_titleBar, Gravity.RIGHT | Gravity.TOP, 20, location[1] + layout_titleBar.getHeight());

    }

    /**
     * Shows the view only when the current book's record has bookfrom 1 and hides it in every
     * other case. A null view is ignored.
     */
    private void setChapterErrorVisibility(View view_error) {
        boolean isVisibility = false;
        if (view_error == null) {
            return;
        }
        if (mDoc != null && !TextUtils.isEmpty(mDoc.bookId)) {
            BookInfo bookInfo = BookDbUtil.getBookInfo(this, mDoc.bookId);
            if (bookInfo != null && 1 == bookInfo.bookfrom) {
                isVisibility = true;
            }
        }
        if (isVisibility) {
            view_error.setVisibility(View.VISIBLE);
        } else {
            view_error.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Leaving for another screen ends auto-read, matching onResume.
        if (isAutoRead) {// 当点击home键，或者其他键时，退出自动阅读模式
            finishAutoRead();
            ToastUtil.show(this, Gravity.CENTER, "您已退出自动阅读模式", Toast.LENGTH_SHORT);
        }
        super.onPause();
        ActionStatistics.record(this, ActionStatistics.Event.PAUSE);
        PageStatistics.onPause(this);


        // Saves the current chapter, the time and hasRead 1 on the book. It also saves the page
        // position and percent on the chapter's catalog entry, which onOpenBook later reads for
        // the progress label.
        refreshDocument();
        BookInfo bookInfo = new BookInfo();
        bookInfo.bookid = mDoc.bookId;
        bookInfo.currentCatelogId = mDoc.chapterId;
        bookInfo.time = "" + System.currentTimeMillis();
        bookInfo.hasRead = 1;
        BookDbUtil.updateBook(this, bookInfo);
        CatelogInfo bookCatelogInfo = new CatelogInfo(mDoc.bookId, mDoc.chapterId);
        bookCatelogInfo.currentPos = mDoc.startPosition;
        bookCatelogInfo.posPercentEffect = mDoc.percent;
        BookDbUtil.updateCatelogInfo(this, bookCatelogInfo);
        // The data service is started from a posted runnable 10ms later instead of inside onPause.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intentService = new Intent(getActivity(), PerpareDataService.class);
                startService(intentService);
            }
        }, 10);

        endReadTime = System.currentTimeMillis();
        // Adds this session's time to the stored total. For example, resumed at 1000ms and paused
        // at 61000ms with 120000 stored gives 180000.
        long totalTime = endReadTime - startReadTime + AppConfigManager.getInstance(ReaderActivity.this).getReadTime();
        AppConfigManager.getInstance(ReaderActivity.this).setReadTime(totalTime);
    }

    private long startReadTime;
    private long endReadTime;

    /**
     * The string is ignored; the call only refreshes mDoc.
     */
    public void addMenuLog(String str) {
        refreshDocument();
    }

    /**
     * Copies the reader view's current DocInfo into mDoc. A null result or an exception leaves
     * mDoc as it was.
     */
    public void refreshDocument() {
        try {
            DocInfo doc = bookview.getDocument();
            if (doc != null) {
                mDoc = doc;
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onDloadPublicProgress(final LoadWholeORChaptersTaskInfo loadTaskInfo) {
        // Skips updates once finishing or destroyed. isDestroyed is only checked on API 17 and
        // later, where it exists.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                relative_show_progress.setVisibility(View.VISIBLE);
                // Each finished chapter adds 100/total percent. For example, a total of 40 gives
                // 2.5 per chapter, so 10 done shows 25.
                double onedownloadpersnum = 100.00 / (loadTaskInfo.getDownloadSumNum());
                double pro = onedownloadpersnum * loadTaskInfo.getAlreadydownNum();
                progressbar_download.setProgress((int) (0.00 + pro));
            }
        });
    }

    /**
     * Hides the progress strip only when task info is present.
     */
    @Override
    public void onDloadPublicLoadFail(final String evMsg, final LoadWholeORChaptersTaskInfo loadTaskInfo) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadTaskInfo != null) {
                    relative_show_progress.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Only errors for the book being read are shown. The toast appears only for a non-empty
     * message, and the strip is hidden on the UI thread.
     */
    @Override
    public void onDloadError(final String evMsg, final LoadWholeORChaptersTaskInfo loadTaskInfo) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        BookInfo bookInfo = null;
        if (loadTaskInfo != null) {
            bookInfo = loadTaskInfo.getBookInfo();
        }
        if (bookInfo == null) return;
        if (TextUtils.isEmpty(bookInfo.bookid) || !bookInfo.bookid.equals(mDoc.bookId)) return;
        if(!TextUtils.isEmpty(evMsg)) {
            ToastUtil.show(ReaderActivity.this, Gravity.CENTER, evMsg, Toast.LENGTH_LONG);
        }
        if (null != relative_show_progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_show_progress.setVisibility(View.GONE);
                }
            });
        }
    }


    /**
     * Shows the progress strip reset to 0 when a download starts.
     */
    @Override
    public void onDloadStart() {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relative_show_progress.setVisibility(View.VISIBLE);
                progressbar_download.setProgress(0);
            }
        });
    }


    /**
     * Hides the strip and reports that every chapter is cached.
     */
    @Override
    public void onDloadFinished(LoadWholeORChaptersTaskInfo loadTaskInfo) {
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                relative_show_progress.setVisibility(View.GONE);
                ToastUtil.show(ReaderActivity.this, Gravity.CENTER, "本本书所有章节已全部缓存完成。", Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Opens the chapter when its file is present and it may be read directly. Otherwise it starts
     * a load through the service with a GO_READER callback. A null catalog entry means the book's
     * edge was reached.
     */
    public void toReaderChapter(CatelogInfo catelogInfo, BookInfo bookInfo, int action) {
        if (catelogInfo != null) {
            boolean isLoaded = false;

            // The open rules are checked in order: allowOpenDirect, then for payWay 2 both
            // payRemind and limitConfirmStatus must not be 1, then for other books
            // limitConfirmStatus must not be 1 and readMask must be false.
            if (catelogInfo.isAvailable()) {
                if (ReaderUtils.allowOpenDirect(bookInfo, catelogInfo)) {
                    turnChapter(catelogInfo, action);
                    isLoaded = true;
                } else if (2 == bookInfo.payWay) {
                    if (1 != bookInfo.payRemind && 1 != bookInfo.getLimitConfirmStatus()) {
                        turnChapter(catelogInfo, action);
                        isLoaded = true;
                    }
                } else if (1 != bookInfo.getLimitConfirmStatus() && !ReaderUtils.readMask(ReaderActivity.this, mDoc.bookId)) {
                    turnChapter(catelogInfo, action);
                    isLoaded = true;
                }
            }


            // 跳转过程中，关闭自动阅读
            if (!isLoaded) {
                if (isAutoRead) {
                    finishAutoRead();
                    ToastUtil.show(this, Gravity.CENTER, "您已退出自动阅读模式", Toast.LENGTH_SHORT);
                }

                // Task type "2" loads a previous chapter and type "1" a next one. showProgress
                // asks the service to display the load.
                ChapterLoadTask task;
                if (action == TURN_PRE_ACTION) {
                    task = new ChapterLoadTask("2", bookInfo);
                } else {
                    task = new ChapterLoadTask("1", bookInfo);
                }

                task.showProgress = true;
                mService.startChapterLoad(bookInfo, catelogInfo, task, new ChapterLoadCallback(PerpareDataService.LoadCallback.GO_READER, this, catelogInfo, action));
            }
        } else {
            // Past the last chapter: serial books with isEnd 1 show the follow-book dialog; serial
            // books with isEnd 2, and finished books, show the recommendation when one is
            // available or the last-page toast. Other bookstatus values do nothing.
            if (action == TURN_NEXT_ACTION) {
                if (bookInfo.bookstatus == 2) {
                    if (bookInfo.isEnd == 1) {
                        if (null == followBookDialog) {
                            followBookDialog = new FollowBookDialog(this, bookInfo.bookid, bookInfo.bookname, followBookBeans);
                        }
                        if (false == followBookDialog.isShowing()) {
                            followBookDialog.show();
                        }
                    } else if (bookInfo.isEnd == 2) {
                        if (null == mRecommendBean || false == mRecommendBean.isAvilable()) {
                            ToastUtil.show(ReaderActivity.this, Gravity.CENTER, LAST_PAGE, Toast.LENGTH_SHORT);
                        } else {
                            if (null == recommendBookDialog) {
                                recommendBookDialog = new RecommendBookDialog(ReaderActivity.this, mRecommendBean);
                            }
                            if (!recommendBookDialog.isShowing()) {
                                recommendBookDialog.show();
                            }
                        }
                    }
                } else if (bookInfo.bookstatus == 1) {
                    if (null == mRecommendBean || false == mRecommendBean.isAvilable()) {
                        ToastUtil.show(ReaderActivity.this, Gravity.CENTER, LAST_PAGE, Toast.LENGTH_SHORT);
                    } else {
                        if (null == recommendBookDialog) {
                            recommendBookDialog = new RecommendBookDialog(ReaderActivity.this, mRecommendBean);
                        }
                        if (!recommendBookDialog.isShowing()) {
                            recommendBookDialog.show();
                        }
                    }
                }
            } else {
                // There is no previous chapter, so the first-page toast is shown.
                ToastUtil.show(ReaderActivity.this, Gravity.CENTER, FIRT_PAGE, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * 打开上一章或下一章
     */
    public void turnChapter(final CatelogInfo catelogInfo, final int action) {
        // Runs the chapter change now when the reader view is on screen; otherwise it runs once
        // after 100ms.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (action == TURN_NEXT_ACTION) {
                    intoReaderTurnNext(catelogInfo);
                } else {
                    intoReaderTurnPre(catelogInfo);
                }

            }
        };
        if (bookview.isShown()) {
            task.run();
        } else {
            mHandler.postDelayed(task, 100);
        }
    }

    /**
     * Sends the stored chapter error reports in the background and clears them locally after a
     * successful reply.
     */
    private class SendChapterErrorTask extends NetAsyncTask<Void, Integer, ChapterErrorBeanInfo> {
        private ArrayList chapterList;
        private String exception;

        public SendChapterErrorTask(Activity activity, ArrayList chapterList) {
            super(activity, true, false);
            this.chapterList = chapterList;
        }

        @Override
        protected void onPostExecute(ChapterErrorBeanInfo chapterErrorBeanInfo) {
            // A failed send resets the saved message and leaves the error chapters in place for
            // the next attempt.
            if (exception != null) {
                exception = null;
                super.onPostExecute(chapterErrorBeanInfo);
                return;
            }
            // The local error list is cleared only when the reply status is exactly "0".
            if (null != chapterErrorBeanInfo && chapterErrorBeanInfo.getPublicBean() != null
                    && !TextUtils.isEmpty(chapterErrorBeanInfo.getPublicBean().getStatus())
                    && chapterErrorBeanInfo.getPublicBean().getStatus().equals("0")) {
                BookDbUtil.clearErrorChapters(ReaderActivity.this);
            }
        }

        @Override
        protected ChapterErrorBeanInfo doInBackground(Void... params) {
            ChapterErrorBeanInfo chapterErrorBeanInfo = null;
            try {
                chapterErrorBeanInfo = NetApi.getInstance(ReaderActivity.this).sendChapterErrors(chapterList);

            } catch (Exception e) {
                exception = e.getMessage();
            }
            return chapterErrorBeanInfo;
        }
    }

    /**
     * Refreshes the catalog of one book by running ChapterRefreshRunnable directly on the task's
     * background thread. Any Throwable is printed and the result is always an empty string.
     */
    class ChapterReflashTask extends NetAsyncTask<String, Integer, String> {
        private List bookIds = new ArrayList();

        public ChapterReflashTask(Activity activity, boolean isShowPD, boolean isCanClick, String bookId) {
            super(activity, isShowPD, isCanClick);
            bookIds.add(bookId);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                new ChapterRefreshRunnable(activity, bookIds).run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Loads the recommendation for the book id in params[0] into mRecommendBean. On failure the
     * field keeps its previous value and the error is logged.
     */
    private class GetRecommendBookTask extends NetAsyncTask<String, Integer, String> {
        public GetRecommendBookTask() {
            super(ReaderActivity.this, false, false);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                mRecommendBean = NetApi.getInstance(ReaderActivity.this).getRecommendBook(params[0]);
            } catch (Exception e) {
                LogUtil.error("ReaderActivity: " + e.getMessage());
            }
            return null;
        }
    }
    /**
     * Loads the follow-book list for the book id in params[0] into followBookBeans. On failure the
     * field keeps its previous value and the error is logged.
     */
    public class GetFollowBookTask extends NetAsyncTask<String, Integer, String> {
        public GetFollowBookTask() {
            super(ReaderActivity.this, false, false);
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                followBookBeans = NetApi.getInstance(ReaderActivity.this).getFollowBooks(params[0]);
            } catch (Exception e) {
                LogUtil.error("ReaderActivity: " + e.getMessage());
            }
            return null;
        }

    }

}

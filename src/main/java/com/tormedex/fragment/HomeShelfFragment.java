/*
 * Runs the home bookshelf screen. It loads the shelf books from the local book database in the
 * order saved under "books_sort", purging records whose book is off the shelf or whose local file
 * is gone, and shows them through a BookShelfAdapter inside a pull-to-refresh list. After a load
 * from onShow, or a pull-down, ShelfBookTask sends the shelf's book ids to the server and writes
 * back update flags and market status. A management mode lets the user check books and delete them
 * from the shelf, the database and storage. initData registers the user or checks for an app
 * update, warns of low storage and lights menu red dots, while shelf notifications drive a
 * rotating marquee, popup dialogs and a bottom banner.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.SpecialsActivity;
import com.tormedex.adapter.BookShelfAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.AppUpdate;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.HttpCacheInfo;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.bean.ShelfBookUpdateBean.ShelfBookStatus;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;
import com.tormedex.bean.TaskInfo;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.dialog.AddBookDialog;
import com.tormedex.dialog.BookShelfActivityDialog;
import com.tormedex.dialog.BookShelfDetailDialog;
import com.tormedex.dialog.LackStorageDialog;
import com.tormedex.dialog.SearchBookDialog;
import com.tormedex.dialog.VersionUpdateDialog;
import com.tormedex.download.DownloadManager2;
import com.tormedex.download.DownloadTask;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.pay.ui.CmRewardActivity;
import com.tormedex.service.BookUpdateService;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.NotificationHelper;
import com.tormedex.utils.PageStatistics;
import com.tormedex.utils.StorageUtils;
import com.tormedex.view.BookView;
import com.tormedex.view.ShelfActivityView;
import com.iss.app.IssActivity;
import com.iss.view.common.MarqueeTextView;
import com.iss.view.common.ToastUtil;
import com.iss.view.pulltorefresh.PullRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 书架
 */
public class HomeShelfFragment extends BaseFragment implements OnClickListener {
    /**
     * Log prefix and the page name passed to PageStatistics.onPageEnd; onResume passes the same
     * text as a literal to onPageStart, so the two calls pair up.
     */
    private static final String TAG = "HomeShelfFragment: ";
    private View view;
    /**
     * Message that stops the pull-to-refresh indicator; updateShelfBook sends it with a 2 second
     * delay when there is no network.
     */
    protected static final int PULLREFRESH = 0x07;
    /**
     * Message posted by the marquee TimerTask on each tick; the handler answers it by picking a
     * random marquee notice.
     */
    private static final int CHANGE_SHELF_MESSAGE = 0x01;
    public View button_back;
    /**
     * True while the shelf is in check-and-delete mode; onClick reads it to decide whether
     * title_right opens the sort popup or the book store.
     */
    private boolean isManager = false;
    ImageView bookshelf_search_icon;
    private TextView textview_title;
    private TextView textview_title_red_dot;
    public Button button_bookCity, button_cancle, button_delete, button_selectall,
            button_titleLeft, button_titleCancelMgr;
    public MarqueeTextView shelf_message;
    public View menu_red_dot;
    /**
     * Set at the end of onResume; onClick drops every click that arrives within 1000 ms of it.
     */
    private long timeResume = 0;//判断按钮是否连续点击
    PullRefreshListView listview_shelf;
    public LinearLayout linear_shelfBottom;
    private SortPopupwindow popuWindow;
    private BookShelfActivityDialog bookShelfActivity;
    private LackStorageDialog dialogLackStorageSpace;
    private BookShelfDetailDialog bookShelfDetailActivity;
    private DeleteBookDialog deleteBookDialog;
    SearchBookDialog dialogSearchBook;
    public Button button_uploadDelete;
    public Button button_uploadCancle;
    /**
     * The next three slots are filled by initNotiAndActivityData from type "2" notices: noticeType
     * "1" here, "7" or "8" in shelfActivityNoDialog (bottom banner), and any other noticeType in
     * shelfActivity (dialog).
     */
    private ShelfNotification shelfBookDetail;
    private ShelfNotification shelfActivity;
    private ShelfNotification shelfActivityNoDialog;
    /**
     * Each of the three task fields below keeps the last started task so that a new run can cancel
     * the old one first.
     */
    private RegisterAndAppUpdateTask registerAndCheckUpdateTask;
    private UpdateVersionTask updateVersionTask;
    public BookShelfAdapter homeShelfAdapter;
    private ShelfBookTask shelfBookTask;
    /**
     * Timer and TimerTask pair that rotates the marquee; initNotiAndActivityData replaces both and
     * onDestroy cancels both.
     */
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * Holds only the type "1" notices, the marquee texts; the marquee click handler matches
     * against this list to find the tapped notice.
     */
    List shelfNotifiList;
    /**
     * Book store tab value read by addBookOnClick and by the search click before either opens its
     * dialog.
     */
    int tempTableHost;
    RelativeLayout layout_root;
    /**
     * Static handle to the live fragment, set in onCreate and cleared in onDestroy; ShelfBookTask
     * checks it before refreshing the adapter.
     */
    public static HomeShelfFragment mInstance;

    /**
     * Created as a field, so it binds to the looper of the thread that builds the fragment; the
     * Timer thread posts here so that marquee text is set on that thread rather than on the
     * timer's own thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHANGE_SHELF_MESSAGE:
                    if (shelfNotifiList != null) {
                        int size = shelfNotifiList.size();
                        if (size >= 1) {
                            // Index is uniform over the whole list, so with three notices it is 0,
                            // 1 or 2 and the same text may come up twice in a row.
                            int num = new Random().nextInt(size);
                            ShelfNotification shelfNotification = (ShelfNotification) shelfNotifiList.get(num);
                            shelf_message.setText("" + shelfNotification.getNoticeInfo());
                        }
                    }
                    break;
                case PULLREFRESH:
                    // Ends the pull-down animation after the delayed offline message.
                    listview_shelf.stopRefresh();
                    break;
            }
        }
    };

    /**
     * Called when the shelf tab is shown: reloads in the saved sort (default "1") and passes true
     * so a server update check follows the reload.
     */
    @Override
    public void onShow() {
        String flag = AppConfigManager.getInstance(activity).getString("books_sort", "1");
        loadData(flag, true);
        PageStatistics.onEvent(getActivity(), "c001");
    }

    /**
     * isUpdateBookShelf true makes LoadDataTask call updateShelfBook after the adapter has its new
     * data; every other caller passes false.
     */
    public void loadData(String flag, boolean isUpdateBookShelf) {
        new LoadDataTask(activity, flag, isUpdateBookShelf).executeNew();//加载数据
    }


    /**
     * Does the database purge and the shelf query off the main thread, then swaps the adapter data
     * on the main thread.
     */
    private class LoadDataTask extends NetAsyncTask<Void, Void, List> {

        private String flag;
        private boolean isUpdateBookShelf;

        public LoadDataTask(Activity activity, String flag, boolean isUpdateBookShelf) {
            // Passes true for the argument the other tasks in this class name isLoadDailog.
            super(activity, true, false);
            this.flag = flag;
            this.isUpdateBookShelf = isUpdateBookShelf;
        }

        @Override
        protected List doInBackground(Void... params) {
            // Books with records but no shelf entry have their records deleted before the shelf is
            // read.
            ArrayList<BookInfo> books = BookDbUtil.getBooksNotInShelf(activity);
            if (books != null && books.size() > 0) {
                for (BookInfo book : books) {
                    LogUtil.info("图书:" + book.bookname + "作者:" + book.author + " 书籍id:" + book.bookid + "不在书架   ");
                }
                BookDbUtil.deleteBookRecords(activity, books);
            }
            // getShelfData may also delete local books whose files no longer exist and then
            // queries again.
            return getShelfData(flag);// 查询数据
        }

        @Override
        protected void onPostExecute(List booksNew) {
            super.onPostExecute(booksNew);
            // The adapter's list is replaced wholesale; check flags survive only because
            // getShelfData copied them over from the old list.
            homeShelfAdapter.setBooks(booksNew);
            homeShelfAdapter.notifyDataSetChanged(); // 刷新书架
            // The server check runs only after the new list is in the adapter, because
            // updateShelfBook returns early when the adapter holds no books.
            if (isUpdateBookShelf) {
                updateShelfBook();
            }
        }
    }


    @Override
    public void setListener() {
        button_selectall.setOnClickListener(this);
        button_delete.setOnClickListener(this);
        button_cancle.setOnClickListener(this);
        button_bookCity.setOnClickListener(this);
        button_titleLeft.setOnClickListener(this);
        button_titleCancelMgr.setOnClickListener(this);
        shelf_message.setOnClickListener(this);
        bookshelf_search_icon.setOnClickListener(this);
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Layout inflated with no parent; the top title block is hidden when the config says not
        // to show it.
        view = inflater.inflate(R.layout.fr_home_shelf, null);
        boolean blnIsShowTopTitle = AppConfigManager.getInstance(activity).isShowTopTitle();
        View include_top_title_item = view.findViewById(R.id.include_top_title_item);
        if (!blnIsShowTopTitle) {
            include_top_title_item.setVisibility(View.GONE);
        }
        button_back = view.findViewById(R.id.btn_back);
        menu_red_dot = view.findViewById(R.id.menu_red_dot);
        button_titleLeft = (Button) view.findViewById(R.id.title_left);
        button_titleCancelMgr = (Button) view.findViewById(R.id.title_cancelmgr);
        // The back button is hidden and title_left, which opens the side menu, is shown.
        button_back.setVisibility(View.GONE);
        button_titleLeft.setVisibility(View.VISIBLE);

        bookshelf_search_icon = (ImageView) view.findViewById(R.id.bookshelf_search_icon);
        layout_root = (RelativeLayout) view.findViewById(R.id.layout_root);

        listview_shelf = (PullRefreshListView) view.findViewById(R.id.listview_shelf);
        // A second inflater builds the list's header (marquee) and footer views.
        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        View marqueeNotice = mInflater.inflate(R.layout.fr_marquee_notice, null);

        if (AppConfigManager.getInstance(activity).isHideSearchIcon()) {
            bookshelf_search_icon.setVisibility(View.GONE);
        }
        shelf_message = (MarqueeTextView) marqueeNotice.findViewById(R.id.marqueeTextView_notice);
        // The marquee sits in the list header, so it scrolls with the books; its clicks reach
        // onClick under the id marqueeTextView_notice.
        listview_shelf.addHeaderView(marqueeNotice);

        View footView = mInflater.inflate(R.layout.fr_homeshelf_foot, null);

        listview_shelf.addFooterView(footView);

        homeShelfAdapter = new BookShelfAdapter(activity);

        listview_shelf.setAdapter(homeShelfAdapter);
        // A pull-down only runs the server update check; the local shelf list is not reloaded
        // here, and load-more does nothing.
        listview_shelf.setListViewListener(new PullRefreshListView.ListViewListener() {
            @Override
            public void onRefresh() {
                updateShelfBook(); //更新书架里图书
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The search icon slides out when a touch scroll starts and slides back in when scrolling
        // stops; setFillAfter keeps it at the animation's end position.
        listview_shelf.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    Animation slide_left_animation = AnimationUtils.loadAnimation(activity, R.anim.push_right_in);
                    slide_left_animation.setFillAfter(true);
                    bookshelf_search_icon.startAnimation(slide_left_animation);
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    Animation slide_right_animation = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
                    slide_right_animation.setFillAfter(true);
                    bookshelf_search_icon.startAnimation(slide_right_animation);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        textview_title = (TextView) view.findViewById(R.id.title_text);
        textview_title_red_dot = (TextView) view.findViewById(R.id.title_red_dot);
        // The adapter gets the title red-dot view, with -1 as its first argument.
        homeShelfAdapter.setUpdateCountView(-1, textview_title_red_dot);
        button_selectall = (Button) view.findViewById(R.id.button_shelf_selectall);
        button_delete = (Button) view.findViewById(R.id.button_shelf_delete);
        button_cancle = (Button) view.findViewById(R.id.button_shelf_cancle);
        linear_shelfBottom = (LinearLayout) view.findViewById(R.id.linearLayout_shelf_bottom);
        // The bottom action bar gets the configured bottom padding only when it is positive.
        int height = AppConfigManager.getInstance(activity).getBottomPadding();
        if (height > 0) {
            linear_shelfBottom.setPadding(0, 0, 0, height);
        }

        // title_right serves as the book store button normally and as the sort popup trigger in
        // management mode.
        button_bookCity = (Button) view.findViewById(R.id.title_right); // 书城
        textview_title.setVisibility(View.VISIBLE);
        button_bookCity.setVisibility(View.VISIBLE);
        button_bookCity.setText(R.string.book_city);

        // When AppContext holds no notifications yet, the cached HTTP response stored under "119"
        // is parsed instead, with needShowDialog false so cached data only feeds the marquee and
        // banner logic.
        if (AppContext.shelfNotifications == null) {
            HttpCacheInfo httpCacheInfo = BookDbUtil.getHttpCache(activity, "119");
            if (httpCacheInfo != null) {
                if (!TextUtils.isEmpty(httpCacheInfo.response)) {
                    ShelfNotificationBean shelfNotifiBean = new ShelfNotificationBean();
                    try {
                        shelfNotifiBean = shelfNotifiBean.parseJSON(new JSONObject(httpCacheInfo.response));
                        // Checked again after parsing, so cached data is not applied if
                        // AppContext.shelfNotifications was filled in the meantime.
                        if (AppContext.shelfNotifications == null) {
                            initNotiAndActivityData(shelfNotifiBean.getShelfNotificationList(), false);
                        }
                    } catch (Exception e) {
                        // A bad cached payload is only logged; the view is still returned.
                        LogUtil.logException(e);
                    }
                }
            }
        }
        return view;
    }

    /**
     * If a book is open (API 11 and up), it is closed with the book-closing animation and the
     * listener reloads the shelf when that ends; otherwise management mode is closed. For time
     * sort "1" the animation targets the visible slot whose cover tag equals the open book's id.
     * For sorts "0" and "2" it targets no slot, and for any other flag nothing is closed.
     */
    @Override
    public void onResume() {
        String flag = AppConfigManager.getInstance(activity).getString("books_sort", "1");
        boolean hasBookFlag = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && BookView.openedBookView != null) {
            MyCloseBookAnimEndListener closeBookAnimEndListener = new MyCloseBookAnimEndListener();
            if (flag.equals("0")) {
                BookView.openedBookView.closeBook(null, closeBookAnimEndListener);
            } else if (flag.equals("2")) {
                BookView.openedBookView.closeBook(null, closeBookAnimEndListener);
            } else if (flag.equals("1")) {
                // Only rows currently laid out are children, so an open book scrolled out of view
                // is not found here.
                int childCount = listview_shelf.getChildCount();
                BookShelfAdapter.ShelfRowHolder shelfRowHolder = null;
                Object tag = null;
                for (int i = 0; i < childCount; i++) {
                    // Rows whose tag is null, or whose holder has no slots, are skipped.
                    shelfRowHolder = (BookShelfAdapter.ShelfRowHolder) listview_shelf.getChildAt(i).getTag();
                    if (shelfRowHolder != null && shelfRowHolder.slots != null) {
                        for (int j = 0; j < shelfRowHolder.slots.length; j++) {
                            tag = shelfRowHolder.slots[j].coverView.getTag();
                            // Cover views are tagged with their book id, which is how the open
                            // book's slot is found.
                            if (BookView.openedBook.bookid.equals(tag)) {
                                BookView.openedBookView.closeBook(shelfRowHolder.slots[j].bookView, closeBookAnimEndListener);
                                hasBookFlag = true;
                                break;
                            }
                        }
                        // Stops the outer row loop once the inner loop has closed the book.
                        if (hasBookFlag) break;
                    }
                }
                // Falls back to closing toward no slot when the book's row is not on screen.
                if (!hasBookFlag) {
                    BookView.openedBookView.closeBook(null, closeBookAnimEndListener);
                }
            }
        } else {
            closeManager();
        }
        // Stamped before the super call; onClick measures its 1 second debounce from here.
        this.timeResume = System.currentTimeMillis();
        super.onResume();
        PageStatistics.onPageStart(activity, "HomeShelfFragment: ");
    }


    /******* 关闭翻书动画的监听器 *****************************************/
    private class MyCloseBookAnimEndListener implements BookView.CloseBookAnimEndListener {
        @Override
        public void onCloseBookAnimEnd() {
            String flag = AppConfigManager.getInstance(activity).getString("books_sort", "1");
            loadData(flag, false);
        }
    }

    /**
     * Public reload in the current sort; only time sort "1" also scrolls the list back to its
     * first row.
     */
    public void freshenListView() {
        String flag = AppConfigManager.getInstance(activity).getString("books_sort", "1");
        loadData(flag, false);
        if ("1".equals(flag)) {
            listview_shelf.setSelection(0);
        }
    }

    @Override
    public void initData() {
        // 检查是否有签到或抽奖，签到或抽奖都没有点击则显示小红点提示
        checkTodaySignAndLuckDraw();
        // Runs after the sign-in and draw red-dot check, then the low-storage warning and
        // AppContext.initData follow.
        checkApp();
        checkAvailaBlockSize();
        AppContext.initData();
    }

    /**
     * Does nothing offline. Without a stored user id it runs registration, whose response also
     * carries update info; otherwise it runs the update check only when update checks are enabled.
     * In both cases a previous task of the same kind is cancelled first.
     */
    private void checkApp() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            String userId = AppConfigManager.getInstance(activity).getUserId();
            if (TextUtils.isEmpty(userId)) {
                if (registerAndCheckUpdateTask != null) {
                    registerAndCheckUpdateTask.cancel(true);
                }
                registerAndCheckUpdateTask = new RegisterAndAppUpdateTask(activity, false, false);
                RegisterParameter paramater = new RegisterParameter(activity);
                registerAndCheckUpdateTask.executeNew(paramater);
            } else {

                if (AppConfigManager.getInstance(activity).isUpdateCheckEnabled()) {
                    if (updateVersionTask != null) {
                        updateVersionTask.cancel(true);
                    }
                    updateVersionTask = new UpdateVersionTask(activity, true, false);
                    // Three nulls are passed, so UpdateVersionTask receives null as params[0].
                    updateVersionTask.executeNew(null, null, null);
                }
            }
        }
    }

    // 检查可用空间大小
    private void checkAvailaBlockSize() {
        // Passes 5 * 1024 = 5120 to StorageUtils.hasAvailableSpace; when it returns false the
        // low-storage dialog is shown, and the one dialog instance is reused on later calls.
        boolean isSpace = StorageUtils.hasAvailableSpace(5 * 1024);
        if (!isSpace) {
            if (dialogLackStorageSpace == null) {
                dialogLackStorageSpace = new LackStorageDialog(activity);
            }
            dialogLackStorageSpace.show();
        }
    }

    /**
     * Synchronized on the fragment. It resets the three type-"2" slots, sorts the incoming
     * notices, restarts the marquee timer, optionally shows one notice dialog and may add the
     * bottom banner. All of this sits inside a try that only logs failures.
     */
    public synchronized void initNotiAndActivityData(List shelfNotifiList, boolean needShowDialog) {
        shelfBookDetail = null;
        shelfActivity = null;
        shelfActivityNoDialog = null;
        try {
            if (shelfNotifiList != null && shelfNotifiList.size() > 0) {
                // A new marquee list is built only for a non-empty input; for null or empty input
                // the previous marquee list stays and the timer below is restarted with it.
                this.shelfNotifiList = new ArrayList();
                for (int i = 0; i < shelfNotifiList.size(); i++) {
                    ShelfNotification shelfNotification = (ShelfNotification) shelfNotifiList.get(i);
                    if (shelfNotification != null) {
                        // Type "1" goes to the marquee; type "2" is routed by noticeType. When
                        // several notices fall into one slot, the last one wins.
                        if ("1".equals(shelfNotification.getType())) {
                            this.shelfNotifiList.add(shelfNotification);
                        } else if ("2".equals(shelfNotification.getType())) {
                            if ("1".equals(shelfNotification.getNoticeType())) {
                                shelfBookDetail = shelfNotification;
                            } else if ("7".equals(shelfNotification.getNoticeType())
                                    || "8".equals(shelfNotification.getNoticeType())) {
                                shelfActivityNoDialog = shelfNotification;
                            } else {
                                shelfActivity = shelfNotification;
                            }
                        }
                    }
                }
            }
            // 停止循环Timer
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // A cancelled java.util.TimerTask cannot be scheduled again, so a fresh task is built
            // each time.
            if (task != null) {
                task.cancel();
                task = null;
            }
            if (task == null) {
                // 启动时，生成task
                task = new TimerTask() {
                    public void run() {
                        Message message = new Message();
                        message.what = CHANGE_SHELF_MESSAGE;
                        handler.sendMessage(message);
                    }
                };
            }
            // Rotation runs only with two or more notices: first tick after 10 ms, then every 4000
            // ms. With exactly one notice its text is set once; with none nothing is set.
            if (this.shelfNotifiList != null && this.shelfNotifiList.size() >= 2) {
                if (timer == null) {
                    timer = new Timer();
                }
                if (timer != null && task != null) {
                    timer.schedule(task, 10, 4000);
                }
            } else if (this.shelfNotifiList != null && this.shelfNotifiList.size() == 1) {
                // Only fills an empty marquee, so a single notice never overwrites text that is
                // already shown.
                if (TextUtils.isEmpty(shelf_message.getText().toString())) {
                    shelf_message.setText("" + ((ShelfNotification) this.shelfNotifiList.get(0)).getNoticeInfo());
                }
            }

            // At most one dialog is shown: the activity dialog when shelfActivity has a
            // noticeType, otherwise the book detail dialog. isShowing keeps a visible dialog from
            // being shown again.
            if (needShowDialog) {
                LogUtil.debug(TAG + "1--firstTime=" + (AppConfigManager.getInstance(activity).getLaunchCount() <= 1));
                if (shelfActivity != null && !TextUtils.isEmpty(shelfActivity.getNoticeType())) {
                    if (bookShelfActivity == null) {
                        bookShelfActivity = new BookShelfActivityDialog(activity);
                    }
                    if (!bookShelfActivity.isShowing()) {
                        bookShelfActivity.showNotification(shelfActivity);
                    }
                } else if (shelfBookDetail != null && "1".equals(shelfBookDetail.getNoticeType())) {
                    if (bookShelfDetailActivity == null) {
                        bookShelfDetailActivity = new BookShelfDetailDialog(activity);
                    }
                    if (!bookShelfDetailActivity.isShowing()) {
                        bookShelfDetailActivity.showNotification(shelfBookDetail);
                    }
                }
            }
            // The banner needs an image URL, must not have been closed for that URL, and is shown
            // at most once per day through the markToday key.
            if (shelfActivityNoDialog != null && !TextUtils.isEmpty(shelfActivityNoDialog.getImageUrl())) {
                AppConfigManager mAppConfigManager = AppConfigManager.getInstance(getActivity());
                boolean isClosed = mAppConfigManager.isActivityClosed(shelfActivityNoDialog.getImageUrl());
                if (!isClosed) {//如果点关闭了 就不再展示了
                    boolean blnShowed = mAppConfigManager.isMarkedToday("user.today.show.activity.no.dialog");
                    if (!blnShowed) {
                        mAppConfigManager.markToday("user.today.show.activity.no.dialog");
                        showActivityView();
                    }

                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Long-press entry into management mode: all checks are cleared, this book is checked, and
     * dynamicOperationCheckBox then replaces the "1" label that openManager set with the adapter's
     * real count.
     */
    public void bookOnLongClick(BookInfo mBookInfo) {
        openManager();
        homeShelfAdapter.setAllChecked(false);
        mBookInfo.blnIsChecked = true;
        dynamicOperationCheckBox(mBookInfo);
    }

    /**
     * Passes the current book store tab value to the dialog, then stores 0 so the next open starts
     * from 0.
     */
    public void addBookOnClick() {
        AddBookDialog dialog = new AddBookDialog(getActivity());
        dialog.show();
        tempTableHost = getBookStoreTableHost();
        dialog.setTableHost(tempTableHost);
        setBookStoreTableHost(getActivity(), 0);//添加完书籍之后清0
    }

    /**
     * Opens the advert URL from NetConfigUtils in CenterDetailActivity.
     */
    public void showAdvertOnClick() {
        Intent intent = new Intent(getActivity(), CenterDetailActivity.class);
        intent.putExtra("url", NetConfigUtils.getAdvertUrl());
        getActivity().startActivity(intent);
    }

    public void bookManageSelectOnClick(BookInfo book) {
        dynamicOperationCheckBox(book);
    }

    // 手机是否有SDCard doc: 有就true
    public boolean isSDCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 根据排序判断数据
     */
    private List getShelfData(String flag) {
        List<BookInfo> books = null;
        boolean isRefresh = false;
        if (flag.equals("0")) {
            books = BookDbUtil.getShelfBooks(activity);
        } else if (flag.equals("1")) {
            books = BookDbUtil.getShelfBooksOrderBy(activity, "time");
        } else if (flag.equals("2")) {
            books = BookDbUtil.getShelfBooksCustomSort(activity);
        }
        if (books != null && books.size() > 0) {

            for (BookInfo book : books) {
                // For local books (bookfrom 2) the current chapter's path is checked. If that file
                // is gone, the book and its catalog rows are deleted and a second query is
                // requested.
                if (book.bookfrom == 2) {//本地图书，若文件已经不存在，则从书架里将图书删除
                    CatelogInfo catelog = BookDbUtil.getCatelog(activity, book.bookid, book.currentCatelogId);
                    if (catelog != null && !TextUtils.isEmpty(catelog.path)) {

                        if (!new File(catelog.path).exists()) {
                            isRefresh = true;
                            BookDbUtil.deleteBook(activity, book); //图书文件不存在，从书架里删除
                            BookDbUtil.deleteBookCatalogs(activity, book.bookid);
                        }
                    }
                }
            }
        }

        // Queried again in the same sort so that the deleted books drop out of the returned list.
        if (isRefresh) {
            if (flag.equals("0")) {
                books = BookDbUtil.getShelfBooks(activity);
            } else if (flag.equals("1")) {
                books = BookDbUtil.getShelfBooksOrderBy(activity, "time");
            } else if (flag.equals("2")) {
                books = BookDbUtil.getShelfBooksCustomSort(activity);
            }
        }
        // Check and highlight flags are copied by bookid from the adapter's current list. For
        // example, if book "a" was checked before the reload, the new "a" object comes back
        // checked; books missing from the adapter keep their database values.
        if (books != null && books.size() > 0) {//把选中标记重新设置到数据源里
            for (BookInfo bookinfo : books) {
                if (homeShelfAdapter != null && homeShelfAdapter.getBooks() != null && homeShelfAdapter.getBooks().size() > 0) {
                    for (BookInfo delBook : homeShelfAdapter.getBooks()) {
                        if (delBook != null && bookinfo != null && bookinfo.bookid.equals(delBook.bookid)) {
                            bookinfo.blnIsChecked = delBook.blnIsChecked;
                            bookinfo.blnIsLightShow = delBook.blnIsLightShow;
                            break;
                        }
                    }
                }
            }
        }
        return books;
    }

    /**
     * 最上面是否隐藏全选 取消按钮
     */
    private void manage(boolean isManager) {
        this.isManager = isManager; // 是否管理书架
        if (homeShelfAdapter != null) {
            homeShelfAdapter.notifyDataSetChanged();
        }
        linear_shelfBottom.setVisibility(isManager ? View.VISIBLE : View.GONE);
        if (isManager) {// 进入管理状态
            button_delete.setText("删除(1)");
        } else {// 取消管理状态后，删除个数自动变为0
            button_delete.setText("删除(0)");
        }
    }

    /**
     * 打开管理状态
     */
    public void openManager() {
        manage(true);
        ArrayList<BookInfo> mArrayList = BookDbUtil.getShelfBooks(activity);
        if (mArrayList != null && mArrayList.size() > 0) {
            button_selectall.setTextColor(Color.WHITE);
            button_delete.setTextColor(getResources().getColor(R.color.app_color_red));
        } else {
            button_selectall.setTextColor(Color.GRAY);
            button_delete.setTextColor(Color.GRAY);
        }
    }

    /**
     * 关闭管理状态
     */
    public void closeManager() {
        homeShelfAdapter.setAllChecked(false);
        button_bookCity.setText(R.string.book_city);
        manage(false);
    }

    /**
     * 是否管理状态 true是 false否
     */
    public boolean isOpenManager() {
        return isManager;
    }

    /**
     * 侧边栏打开管理状态
     */
    public void slidMenuOpenManager() {
        openManager();
        button_delete.setText("删除(0)");
        button_bookCity.setText("排序");
    }

    /**
     * 选择所有图书
     */
    public void selectAllBooks() {
        List<BookInfo> mBookInfos = getShelfData(AppConfigManager.getInstance(activity).getString("books_sort", "1"));
        if (mBookInfos != null && mBookInfos.size() > 0) {
            homeShelfAdapter.setBooks(mBookInfos);
            boolean blnIsAllChecked = homeShelfAdapter.isAllChecked();
            setSelectAllControlView(blnIsAllChecked);
            boolean blnOperation = !blnIsAllChecked;
            homeShelfAdapter.setAllChecked(blnOperation);
        }
        button_delete.setText("删除(" + homeShelfAdapter.getCheckedCount() + ")");
    }

    /**
     * 动态操作书架CheckBox
     */
    private void dynamicOperationCheckBox(BookInfo mBookInfo) {
        boolean blnIsAllChecked = homeShelfAdapter.setBookChecked(mBookInfo);
        int checkedCount = homeShelfAdapter.getCheckedCount();
        button_delete.setText("删除(" + checkedCount + ")");
        setSelectAllControlView(!blnIsAllChecked);
        homeShelfAdapter.notifyDataSetChanged(); // 刷新书架
    }

    /**
     * 选择控制视图设置
     */
    public void setSelectAllControlView(boolean blnIsAllChecked) {
        if (blnIsAllChecked) {
            button_selectall.setText("全选");
        } else {
            button_selectall.setText("取消全选");
            button_selectall.setText("取消全选");
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            if ((System.currentTimeMillis() - this.timeResume) < 1000) {
                return;
            }
            int id = v.getId();
            if (id == R.id.title_left)// 侧边栏 标题栏
            {
                openMainMenu("");
            } else if (id == R.id.title_cancelmgr)// 取消管理
            {
                closeManager();
            } else if (id == R.id.button_shelf_delete)// 书架管理权的删除
            {
                // Does nothing when the shelf table is empty. Otherwise it counts the adapter's
                // checked books; zero shows a toast, and any other count opens a new confirmation
                // dialog.
                ArrayList<BookInfo> mArrayList = BookDbUtil.getShelfBooks(activity);
                if (mArrayList != null && mArrayList.size() > 0) {
                    List<BookInfo> mBookInfos = homeShelfAdapter.getBooks();
                    int checkCount = 0;
                    for (BookInfo mBookInfo : mBookInfos) {
                        if (mBookInfo != null && mBookInfo.blnIsChecked) {
                            checkCount += 1;
                        }
                    }
                    if (checkCount == 0) {
                        ToastUtil.show(activity, "没有选择要删除的书!", Toast.LENGTH_SHORT);
                    } else {
                        deleteBookDialog = new DeleteBookDialog(activity, R.style.dalogtheme);
                        deleteBookDialog.show();

                    }
                }
            } else if (id == R.id.button_shelf_cancle)//书架管理权的取消
            {
                this.closeManager();
            } else if (id == R.id.button_shelf_selectall)//全选
            {
                selectAllBooks();
            } else if (id == R.id.title_right)//书城
            {
                // In management mode a new sort popup is shown at the top right, 35 px plus the
                // title bar height down from the top.
                if (isManager) {//管理权时候的右上角按钮
                    popuWindow = new SortPopupwindow(activity);
                    float dimen = activity.getResources().getDimension(R.dimen.common_top_title_height);//标题的高度的dimens
                    popuWindow.showAtLocation(button_bookCity, Gravity.RIGHT | Gravity.TOP, 0, 35 + (int) dimen);
                } else {//非管理模式，书城按钮事件
                    // The book store opens only when external storage is mounted.
                    boolean haszd = isSDCardExist();
                    if (haszd) {
                        openBookStore("");
                    } else {
                        ToastUtil.show(activity, "没有存储卡,请插入存储卡!", Toast.LENGTH_SHORT);
                    }
                }
            } else if (id == R.id.marqueeTextView_notice)// 跑马灯
            {
                PageStatistics.onEventValue(activity, "c002", "跑马灯", 1);
                MarqueeTextView marquee = (MarqueeTextView) v;
                // Finds the tapped notice by comparing the marquee's current text with each
                // notice's text, then routes by noticeType: "1" book detail, "2" special topic,
                // "3" web page, "5" reward page, "6" web page needing login, "7"/"8" networked
                // activity page needing login.
                if (shelfNotifiList != null && shelfNotifiList.size() > 0) {
                    for (int i = 0; i < shelfNotifiList.size(); i++) {
                        ShelfNotification shelfNotification = (ShelfNotification) shelfNotifiList.get(i);
                        if (shelfNotification == null) {
                            continue;
                        }
                        if (!TextUtils.isEmpty(shelfNotification.getNoticeInfo())
                                && marquee.getText().toString().equals(shelfNotification.getNoticeInfo())) {
                            String noticeType = shelfNotification.getNoticeType();
                            if (!TextUtils.isEmpty(noticeType)) {
                                if (noticeType.equals("1"))// 跳进书籍详情
                                {
                                    String strId = shelfNotification.getStrId();
                                    Intent intent = new Intent(activity, BookDetailActivity.class);
                                    intent.putExtra("bookId", strId);
                                    activity.startActivity(intent);
                                    // Called after each startActivity in this handler.
                                    IssActivity.showActivity(activity);
                                } else if (noticeType.equals("2"))// 跳进专题
                                {
                                    String title = shelfNotification.getStrTitle();
                                    String strId = shelfNotification.getStrId();
                                    Intent intent = new Intent(activity, SpecialsActivity.class);
                                    intent.putExtra("id", strId);
                                    intent.putExtra("title", title);
                                    activity.startActivity(intent);
                                    IssActivity.showActivity(activity);
                                } else if (noticeType.equals("3"))// 跳进活动
                                {
                                    String url = shelfNotification.getUrl();
                                    String notiTitle = shelfNotification.getStrTitle();
                                    Intent intent = new Intent(activity, CenterDetailActivity.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("notiTitle", notiTitle);
                                    activity.startActivity(intent);
                                    IssActivity.showActivity(activity);
                                } else if (noticeType.equals("5"))// 跳进奖励活动
                                {
                                    Intent intent = new Intent(activity, CmRewardActivity.class);
                                    intent.putExtra("tips", shelfNotification.getStrTitle());
                                    intent.putExtra("desc", shelfNotification.getDesc());
                                    intent.putExtra("url", shelfNotification.getUrl());
                                    activity.startActivity(intent);
                                    IssActivity.showActivity(activity);
                                } else if (noticeType.equals("6"))// 需登录的活动页
                                {
                                    // Type "6" stops with a toast when no user id is stored;
                                    // otherwise the phone number from ChannelUtils is passed in
                                    // the priMap extra.
                                    String userId = AppConfigManager.getInstance(activity).getUserId();
                                    if (TextUtils.isEmpty(userId)) {
                                        String notLogin = "您还没登录，请先登录";
                                        ToastUtil.show(activity, notLogin, Toast.LENGTH_LONG);
                                        return;
                                    }
                                    String title = shelfNotification.getStrTitle();
                                    Intent intent = new Intent(activity, CenterDetailActivity.class);
                                    intent.putExtra("notiTitle", title);
                                    intent.putExtra("url", shelfNotification.getUrl());
                                    HashMap priMap = new HashMap();
                                    String phoneNum = ChannelUtils.getPhoneNum(getActivity());
                                    priMap.put("phoneNum", phoneNum);
                                    intent.putExtra("priMap", priMap);
                                    activity.startActivity(intent);
                                    IssActivity.showActivity(activity);
                                } else if (noticeType.equals("7") || noticeType.equals("8"))
                                {
                                    // Types "7" and "8" need both a network and a stored user id
                                    // before they go on.
                                    boolean network = NetworkUtils.isNetworkAvailable(activity);
                                    if (!network) {
                                        ToastUtil.show(activity, "网络连接错误，请检查网络..", Toast.LENGTH_LONG);
                                        return;
                                    }
                                    String userId = AppConfigManager.getInstance(activity).getUserId();
                                    if (TextUtils.isEmpty(userId)) {
                                        String notLogin = "您还没登录，请先登录";
                                        ToastUtil.show(activity, notLogin, Toast.LENGTH_LONG);
                                        return;
                                    }
                                    // showActivityView adds the banner as layout_root's last
                                    // child, so removing the last child, when it is a
                                    // ShelfActivityView, takes the banner away.
                                    View childView = this.layout_root.getChildAt(this.layout_root.getChildCount() - 1);
                                    if (childView instanceof ShelfActivityView) {
                                        this.layout_root.removeView(childView);
                                    }
                                    String title = shelfNotification.getStrTitle();
                                    Intent intent = new Intent(activity, CenterDetailActivity.class);
                                    intent.putExtra("notiTitle", title);
                                    // Unlike type "6", this path also sets windowType "1" and puts
                                    // the notice's strId into priMap.
                                    intent.putExtra("windowType", "1");
                                    intent.putExtra("url", shelfNotification.getUrl());
                                    HashMap priMap = new HashMap();
                                    String phoneNum = ChannelUtils.getPhoneNum(getActivity());
                                    priMap.put("phoneNum", phoneNum);
                                    priMap.put("strId", shelfNotification.getStrId());
                                    intent.putExtra("priMap", priMap);
                                    activity.startActivity(intent);
                                    IssActivity.showActivity(activity);
                                    PageStatistics.onEvent(activity, "c101");
                                }
                            }
                        }

                    }
                }
            } else if (id == R.id.bookshelf_search_icon) {// 书架搜索
                PageStatistics.onEventValue(activity, "c002", "书架搜索", 1);
                // Records the book store tab value, slides the search icon out and hides it when
                // the animation ends.
                tempTableHost = getBookStoreTableHost();
                bookshelf_search_icon.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.push_right_out);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        bookshelf_search_icon.setVisibility(View.GONE);
                    }
                });
                bookshelf_search_icon.startAnimation(animation);
                // The search dialog opens 400 ms later, which gives the slide-out animation time
                // to run; it is skipped if the activity is finishing by then.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!activity.isFinishing()) {
                            dialogSearchBook = new SearchBookDialog(activity);
                            dialogSearchBook.show();
                        }
                    }
                }, 400);
            }
        }
    }

    /**
     * 更新书架
     */
    final void updateShelfBook() {
        if (homeShelfAdapter != null && homeShelfAdapter.getBooks() != null
                && homeShelfAdapter.getBooks().size() >= 1) {
            boolean network = NetworkUtils.isNetworkAvailable(activity);
            if (network) {
                // The id list comes from the shelf table, not from the adapter, so it follows the
                // database even if the adapter lags behind.
                List<BookInfo> bookshelfList = BookDbUtil.getShelfBooks(activity);
                String bookids = "";
                String catelogid = "";
                // Each entry is the book id, plus "-def" when isdefautbook is 2, plus ":" and the
                // current catalog id when hasRead is 1 and a catalog is found. Example: book "a"
                // (default, read at "c1") and book "b" give "a-def:c1,b,".
                for (int i = 0; i < bookshelfList.size(); i++) {
                    BookInfo bookinfo = bookshelfList.get(i);
                    if (bookinfo == null) {
                        continue;
                    }
                    String bookid = bookinfo.bookid;
                    bookids += bookid;
                    if (2 == bookinfo.isdefautbook)
                        bookids += "-def";
                    if (1 == bookinfo.hasRead) {
                        CatelogInfo mCatelogInfo = null;
                        try {
                            mCatelogInfo = BookDbUtil.getCurrentCatelog(activity, bookid);
                        } catch (Exception e) {
                            LogUtil.logException(e);
                        }
                        if (mCatelogInfo != null) {
                            // catelogid is shared across iterations but only appended when a
                            // catalog was found for this book.
                            catelogid = mCatelogInfo.catelogid;
                            bookids += (":" + catelogid);
                        }
                    }
                    bookids += ",";
                }

                // Empty only when the list has no non-null books; the refresh indicator must still
                // be stopped.
                if ("".equals(bookids)) {
                    listview_shelf.stopRefresh();
                    return;
                }
                // Drops the trailing comma, so "a-def:c1,b," becomes "a-def:c1,b".
                bookids = bookids.substring(0, bookids.length() - 1);
                // Network is checked again; if it dropped in the meantime, the indicator is
                // stopped instead of starting the task.
                boolean isNetWork = NetworkUtils.isNetworkAvailable(activity);
                if (isNetWork && !TextUtils.isEmpty(bookids)) {
                    // Cancels a running check so that only the newest response updates the shelf.
                    if (shelfBookTask != null) {
                        shelfBookTask.cancel(true);
                    }
                    shelfBookTask = new ShelfBookTask(activity, false, false);
                    shelfBookTask.executeNew(bookids);
                } else {
                    listview_shelf.stopRefresh();
                }
            } else {
                handler.sendEmptyMessageDelayed(PULLREFRESH, 2 * 1000);
            }
        } else {
            listview_shelf.stopRefresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Stores the activity in the field that the rest of this class uses for Context and UI
        // calls.
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears mInstance only when it still points here, so a newer fragment's reference survives.
     * Cancelling the timer stops its thread from posting marquee messages after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (task != null) {
                task.cancel();
                task = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPageEnd(activity, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;

        LoadTask mLoadTask = new LoadTask(activity, false, false);
        mLoadTask.executeNew();
        AppConfigManager.getInstance(activity).setBoolean("issdcard", isSDCardExist());
        mInstance = this;
    }

    /**
     * Its background step returns null without doing work; whatever it shows comes from
     * NetAsyncTask's own handling.
     */
    private class LoadTask extends NetAsyncTask<Void, Void, Void> {

        public LoadTask(Activity activity, boolean isLoadDailog, boolean isTransparent) {
            super(activity, isLoadDailog, isTransparent);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    /**
     * 隐藏菜单小红点
     */
    public void disappearRedDot() {
        menu_red_dot.setVisibility(View.GONE);
    }

    /**
     * 检查是否有更新 1 图书
     */
    private class ShelfBookTask extends NetAsyncTask<String, Void, ShelfBookUpdateBean> {

        public ShelfBookTask(Activity activity, boolean isLoadDailog, boolean isTransparent) {
            super(activity, isLoadDailog, isTransparent);
        }

        @Override
        protected void onPostExecute(ShelfBookUpdateBean bookUpdateBean) {
            if (bookUpdateBean != null && bookUpdateBean.getPublicBean() != null
                    && !TextUtils.isEmpty(bookUpdateBean.getPublicBean().getStatus())) {
                String status = bookUpdateBean.getPublicBean().getStatus();
                if ("0".equals(status)) {
                    List<ShelfBookStatus> shelfBookStatusList = bookUpdateBean.getShelfBookStatusList();
                    String notificationBookName = "";
                    StringBuffer notificationContent = new StringBuffer();
                    if (shelfBookStatusList != null && shelfBookStatusList.size() > 0) {
                        int countUpdate = 0;
                        for (int i = 0; i < shelfBookStatusList.size(); i++) {
                            ShelfBookStatus shelfBookStatus = shelfBookStatusList.get(i);
                            // Statuses for books not in the local database are ignored.
                            BookInfo bookInfo = BookDbUtil.getBookInfo(activity, shelfBookStatus.bookid);
                            if (bookInfo == null) {
                                continue;
                            }
                            // Books with isUpdate 3 are skipped entirely, market fields included.
                            if (bookInfo.isUpdate == 3) {
                                continue;
                            } else if (shelfBookStatus.newChapter == 0) {
                                bookInfo.isUpdate = 2; // 有更新
                                if (TextUtils.isEmpty(notificationBookName)) {
                                    notificationBookName = bookInfo.bookname;
                                }
                                ++countUpdate;
                                // The first entry has no leading newline. Books "A" and "B" give
                                // "《A》有更新\n《B》有更新".
                                if (notificationContent.length() == 0) {
                                    notificationContent.append("《" + bookInfo.bookname + "》有更新");//有更新的书籍
                                } else {
                                    notificationContent.append("\n《" + bookInfo.bookname + "》有更新");//有更新的书籍
                                }
                            }

                            int marketStatus;
                            // The local market status is kept when
                            // BookUpdateService.keepsLocalMarketStatus says so; otherwise the
                            // server's value is taken.
                            if (BookUpdateService.keepsLocalMarketStatus(bookInfo.marketStatus)) {
                                marketStatus = bookInfo.marketStatus;
                            } else {
                                marketStatus = shelfBookStatus.marketStatus;
                            }
                            boolean oldMarketStatusFlag = BookUpdateService.isMarketFree(bookInfo.marketStatus);
                            boolean nowMarketStatusFlag = BookUpdateService.isMarketFree(marketStatus);
                            // A book moving from free to not free gets payStatus and confirmStatus
                            // set to 1.
                            if (nowMarketStatusFlag == false && oldMarketStatusFlag) {
                                bookInfo.payStatus = 1;
                                bookInfo.confirmStatus = 1;
                            }
                            bookInfo.marketStatus = marketStatus;

                            // The market id is overwritten only when the server sends one.
                            if (!TextUtils.isEmpty(shelfBookStatus.marketId)) {
                                bookInfo.marketId = shelfBookStatus.marketId;
                            }
                            BookDbUtil.updateBook(activity, bookInfo);
                        }
                        // Reloads with the same three sort queries as getShelfData, but without
                        // its missing-file cleanup or the copying of check flags.
                        if (HomeShelfFragment.mInstance != null && homeShelfAdapter != null) {
                            String flag = AppConfigManager.getInstance(activity).getString("books_sort", "1");
                            List<BookInfo> books = null;
                            if (flag.equals("0")) {
                                books = BookDbUtil.getShelfBooks(activity);
                            } else if (flag.equals("1")) {
                                books = BookDbUtil.getShelfBooksOrderBy(activity, "time");
                            } else if (flag.equals("2")) {
                                books = BookDbUtil.getShelfBooksCustomSort(activity);
                            }
                            homeShelfAdapter.setBooks(books);
                            homeShelfAdapter.notifyDataSetChanged();
                        }

                        // At most one notification per day. Its title carries the count, its body
                        // names the first updated book, and the full per-book list is passed as
                        // the last argument.
                        boolean value = AppConfigManager.getInstance(activity).isMarkedToday("homeShelfUpdateNotification");
                        if (!value && countUpdate != 0) {
                            if (!TextUtils.isEmpty(notificationContent.toString())) {
                                String notificationTitle = "快看小说:" + countUpdate + "本书籍有更新";
                                String notificationContentTemp = "《" + notificationBookName + "》等书籍有更新";

                                NotificationHelper.getInstance(activity)
                                        .showNotification(activity, notificationTitle, notificationContentTemp, notificationContent.toString());
                                AppConfigManager.getInstance(activity).markToday("homeShelfUpdateNotification");
                            }
                        }
                    }
                    // Runs for every status "0" response, even when the status list is empty.
                    BookUpdateService.saveBaseUrl(activity, bookUpdateBean.getBaseUrl(), bookUpdateBean.getBaseurlLimit());
                }
            }
            // Reached for null, failed and successful responses alike, so the pull-down indicator
            // always ends.
            listview_shelf.stopRefresh();
            super.onPostExecute(bookUpdateBean);
        }

        @Override
        protected ShelfBookUpdateBean doInBackground(String... params) {
            ShelfBookUpdateBean newShelfBookUpdateBean = null;
            try {
                // params[0] is the id list from updateShelfBook; any exception is logged and null
                // is returned, which onPostExecute handles.
                String str = params[0];
                newShelfBookUpdateBean = NetApi.getInstance(activity).checkShelfBooks(str);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return newShelfBookUpdateBean;
        }
    }

    /**
     * Sort popup with two choices, time ("1") and name ("0"). Each choice saves books_sort and
     * reloads without a server check; the custom sort "2" is not offered here. It is focusable,
     * has a transparent background, and a release above pop_layout dismisses it.
     */
    class SortPopupwindow extends PopupWindow {

        private View vBookName, vTime;

        View view;

        public SortPopupwindow(Context context) {
            super(context);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflate.inflate(R.layout.popuwindow_shelf, null);
            vTime = view.findViewById(R.id.vTime);
            vBookName = view.findViewById(R.id.vBookname);
            vTime.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    AppConfigManager.getInstance(activity).setString("books_sort", "1");//时间排序
                    // Only the time choice scrolls the list back to its first row.
                    listview_shelf.setSelection(0);
                    loadData("1", false);// 查询数据
                }
            });
            vBookName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    AppConfigManager.getInstance(activity).setString("books_sort", "0");//名字排序
                    loadData("0", false);// 查询数据
                }
            });
            setContentView(view);
            setWidth(activity.getResources().getDimensionPixelSize(R.dimen.upload_pop_width));
            setHeight(activity.getResources().getDimensionPixelSize(R.dimen.sort_pop_height));
            setFocusable(true);
            setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
            view.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Compares the touch position with pop_layout's top inside the popup's content
                    // view; a release above that line counts as a tap outside. Every touch is
                    // consumed.
                    int top = view.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Confirmation dialog for deletion. Its constructor assigns the fragment's public upload
     * button fields, and the delete button dismisses the dialog before deleteBooks runs on the
     * main thread.
     */
    class DeleteBookDialog extends Dialog {

        public DeleteBookDialog(Context context, int theme) {
            super(context, theme);
            this.setContentView(R.layout.dialog_delete_book);
            button_uploadDelete = (Button) findViewById(R.id.button_upload_delete);
            button_uploadCancle = (Button) findViewById(R.id.button_upload_cancle);

            button_uploadDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();//先对话框消失
                    deleteBooks();
                }
            });
            button_uploadCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }
    }

    /**
     * 删除书籍
     */
    final void deleteBooks() {
        boolean success;
        final List<BookInfo> bookcase = new ArrayList<BookInfo>();
        List<BookInfo> books = homeShelfAdapter.getBooks();
        if (books != null) {
            for (BookInfo deleteBook : books) {
                if (deleteBook != null && !TextUtils.isEmpty(deleteBook.bookid) && deleteBook.blnIsChecked) {
                    LogUtil.info("准备删除书籍名称:" + deleteBook.bookname);
                    bookcase.add(deleteBook);
                    AppConfigManager.getInstance(getActivity()).removeBookConfig(deleteBook.bookid);
                    AppConfigManager.getInstance(getActivity()).removeBookReadConfig(deleteBook.bookid);
                }
            }
            success = true;
            // Shelf removal and record deletion happen before the reload below, so the deleted
            // books are already gone from the next query.
            BookDbUtil.removeFromShelf(activity, bookcase);
            BookDbUtil.deleteBookRecords(activity, bookcase);
            // The thread reads bookcase, a final list that is not changed after this point;
            // catalog and file deletion may still be running when the shelf reloads.
            Thread aThread = new Thread() {
                public void run() {
                    for (int i = 0; i < bookcase.size(); i++) {
                        BookInfo amBookInfo = bookcase.get(i);
                        if (amBookInfo == null || TextUtils.isEmpty(amBookInfo.bookid)) {
                            continue;
                        }
                        BookDbUtil.deleteBookCatalogs(activity, amBookInfo.bookid);
                        // Only local books (bookfrom 2) have files on disk to delete.
                        if (amBookInfo.bookfrom == 2) {
                            // 删除本地图书文件
                            deleteBookFromLocal(amBookInfo.bookid);
                        }
                    }
                }
            };
            aThread.start();
        } else {
            ToastUtil.show(activity, "书架书籍不能为空！", Toast.LENGTH_SHORT);
            success = false;
        }

        if (success) {
            ToastUtil.show(activity, "删除书籍成功！", Toast.LENGTH_SHORT);
        }

        // 重新加载书架
        String sortBookKey = AppConfigManager.getInstance(activity).getString("books_sort", "1");
        books = getShelfData(sortBookKey);
        homeShelfAdapter.setBooks(books);
        homeShelfAdapter.notifyDataSetChanged(); // 刷新书架
    }


    /**
     * 删除本地图书文件
     */
    final void deleteBookFromLocal(String bookid) {
        File file = new File(Environment.getExternalStorageDirectory() + "/.ishugui/books/" + bookid);
        FileUtil.deletePath(file.getAbsolutePath());
    }


    // 检查是否有签到或抽奖，签到或抽奖都没有点击则显示小红点提示
    private void checkTodaySignAndLuckDraw() {
        boolean todaySign = AppConfigManager.getInstance(getActivity()).isMarkedToday("user.today.sign");
        if (!todaySign) {
            HomeSlidMenuFragment.instance.setSignRedDot(true);
            menu_red_dot.setVisibility(View.VISIBLE);

        }
        boolean todayLuckDraw = AppConfigManager.getInstance(getActivity()).isMarkedToday("user.today.luck.draw");
        if (!todayLuckDraw) {
            HomeSlidMenuFragment.instance.setLuckDrawRedDot(true);
            menu_red_dot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查是否有更新 2 应用
     */
    private class RegisterAndAppUpdateTask extends NetAsyncTask<RegisterParameter, Void, RegisterBean> {

        public RegisterAndAppUpdateTask(Activity activity, boolean isLoadDailog, boolean isTransparent) {
            super(activity, isLoadDailog, isTransparent);
        }

        @Override
        protected RegisterBean doInBackground(RegisterParameter... params) {
            RegisterBean registerBean = null;
            try {
                registerBean = NetApi.getInstance(activity).register(params[0]);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return registerBean;
        }

        @Override
        protected void onPostExecute(RegisterBean registerBean) {
            try {
                if (registerBean == null || registerBean.getPublicBean() == null
                        || TextUtils.isEmpty(registerBean.getPublicBean().getStatus())) {
                    String userId = AppConfigManager.getInstance(activity).getUserId();
                    if (!TextUtils.isEmpty(userId)) {
                        String basicUrl = null;
                        if (registerBean != null && !TextUtils.isEmpty(registerBean.basicUrl)) {
                            basicUrl = registerBean.basicUrl;

                        } else {
                            basicUrl = NetConfigUtils.getDefaultBasicUrl();
                        }
                        // Keeps the stored user id paired with a usable basic URL even though
                        // registration gave no valid status.
                        AppConfigManager.getInstance(activity).setUserIdAndBasicUrl(userId, basicUrl);
                    }
                    return;
                }
                String status = registerBean.getPublicBean().getStatus();
                if (!"0".equals(status)) {
                    return;
                }
                // 替换新版本号
                String rversion = registerBean.getRversion();
                if (!TextUtils.isEmpty(rversion)) {
                    // The version from the response is stored under "version".
                    AppConfigManager.getInstance(activity).setString("version", rversion); //更新的标识
                }

                // 用户Session
                String userId = AppConfigManager.getInstance(activity).getUserId();
                // An empty basic URL is replaced by the default before it is saved with the user
                // id.
                if (TextUtils.isEmpty(registerBean.basicUrl)) {
                    registerBean.basicUrl = NetConfigUtils.getDefaultBasicUrl();
                }
                // The server's user id is preferred; otherwise the stored one is kept with the new
                // basic URL; when both are empty nothing is saved.
                if (!TextUtils.isEmpty(registerBean.getUserId())) {
                    AppConfigManager.getInstance(activity).setUserIdAndBasicUrl(registerBean.getUserId(), registerBean.basicUrl);//更新用户数据
                } else if (!TextUtils.isEmpty(userId)) {
                    AppConfigManager.getInstance(activity).setUserIdAndBasicUrl(userId, registerBean.basicUrl);
                }

                String reloadNumMust = registerBean.getReloadNumM();
                if (!TextUtils.isEmpty(reloadNumMust)) {
                    AppConfigManager.getInstance(activity).setReloadNumM(reloadNumMust);
                }
                String reloadNumSelect = registerBean.getReloadNumS();
                if (!TextUtils.isEmpty(reloadNumSelect)) {
                    AppConfigManager.getInstance(activity).setReloadNumS(reloadNumSelect);
                }
                // 手机计费点
                String chargePoint = registerBean.getChannelFee();
                if (!TextUtils.isEmpty(chargePoint)) {
                    AppConfigManager.getInstance(activity).setChannelFee(chargePoint);
                }
                String userBeanMark = registerBean.getRemainSum();
                String pirceUnit = registerBean.getPirceUnit();
                // The balance is saved only when both the sum and the price unit are present.
                if (!TextUtils.isEmpty(userBeanMark) && !TextUtils.isEmpty(pirceUnit)) {
                    AppConfigManager.getInstance(activity).setRemainSum(userBeanMark, pirceUnit);
                }
                String levelNo = registerBean.getLevelNo();
                if (!TextUtils.isEmpty(levelNo)) {
                    AppConfigManager.getInstance(activity).setLevelNo(levelNo);
                }
                String levelName = registerBean.getLevelName();
                if (!TextUtils.isEmpty(levelName)) {
                    AppConfigManager.getInstance(activity).setLevelName(levelName);
                }
                String phoneNumStr = registerBean.phoneNum;
                if (!TextUtils.isEmpty(phoneNumStr)) {
                    AppConfigManager.getInstance(activity).setString("user.bind.phone.num", phoneNumStr);
                }
                // The side menu refreshes its user info only when its instance exists.
                if (HomeSlidMenuFragment.instance != null) {
                    HomeSlidMenuFragment.instance.updateUserMessage();
                }
                // 开关
                boolean booleanValue = AppConfigManager.getInstance(activity).isUpdateCheckEnabled();
                // With update checks switched off, nothing after the account fields runs.
                if (!booleanValue) {
                    return;
                }
                String newVersion = registerBean.existNewVersion();
                // Only "0" from existNewVersion continues into the update flow, which first lights
                // the menu dot.
                if (!"0".equals(newVersion)) {
                    return;
                }
                menu_red_dot.setVisibility(View.VISIBLE);
                // 弹出下载
                String updateURL = registerBean.getUpdateURL();
                if (TextUtils.isEmpty(updateURL)) {
                    return;
                }

                // sdcard/.ishugui/xxxxxxxx.apk
                String downloadURLFile = FileUtil.getFileNameFromUrl(updateURL);
                String downloadURLURI = StorageUtils.getStorageRoot() + "/.ishugui/" + downloadURLFile;
                File downloadFile = new File(downloadURLURI);
                // mustUpdate "1" is limited to once per 24 hours by timeToUpdate and
                // setNextUpdateTime. On Wi-Fi with no file yet the APK is downloaded and the
                // dialog follows; otherwise the dialog is shown at once.
                if ("1".equals(registerBean.getMustUpdate())) {
                    boolean mustUpdate = timeToUpdate();
                    if (!mustUpdate) {
                        return;
                    }
                    setNextUpdateTime();//设置下一次app更新的时间
                    boolean isNetWork = NetworkUtils.isWifiNetwork(activity);
                    if (isNetWork && !FileUtil.fileExists(downloadURLURI) && downloadFile.length() <= 0) {
                        // 下载
                        downloadFile(registerBean, downloadURLURI);
                    } else {
                        // 执行 强制更新
                        showDialogVersionUpdate(registerBean);
                    }

                } else if ("0".equals(registerBean.getMustUpdate())
                        || "2".equals(registerBean.getMustUpdate())
                        || "3".equals(registerBean.getMustUpdate())) {

                    boolean isNetWork = NetworkUtils.isWifiNetwork(activity);
                    if (isNetWork && !FileUtil.fileExists(downloadURLURI) && downloadFile.length() <= 0) {
                        downloadFile(registerBean, downloadURLURI);// 下载文件
                    } else {
                        showDialogVersionUpdate(registerBean);
                    }
                }

            } catch (Exception e) {
                // Errors go to PageStatistics.reportError; the finally block also runs after the
                // early returns inside the try, so the base post-execute step always runs.
                PageStatistics.reportError(activity, e);
            } finally {
                super.onPostExecute(registerBean);
            }
        }

    }

    /**
     * 获取是否活动更新
     */
    public class UpdateVersionTask extends NetAsyncTask<Void, Void, UpdateAppBean> {

        public UpdateVersionTask(Activity activity, boolean isLoadDailog, boolean isTransparent) {
            super(activity, isLoadDailog, isTransparent);
        }

        @Override
        protected void onPostExecute(UpdateAppBean updateAppBean) {
            super.onPostExecute(updateAppBean);
            if (updateAppBean != null && updateAppBean.getPublicBean() != null
                    && !TextUtils.isEmpty(updateAppBean.getPublicBean().getStatus())) {
                if ("0".equals(updateAppBean.getPublicBean().getStatus())) {

                    // A return inside the mustUpdate "1" branch also skips the activity check and
                    // award status below.
                    if ("0".equals(updateAppBean.existNewVersion())) {
                        // 弹出下载
                        // sdcard/.ishugui/xxxxxxxx.apk
                        String downloadURLFile = FileUtil.getFileNameFromUrl(updateAppBean.getUpdateURL());
                        String downloadURLURI = StorageUtils.getStorageRoot() + "/.ishugui/" + downloadURLFile;
                        File downloadFile = new File(downloadURLURI);
                        menu_red_dot.setVisibility(View.VISIBLE);
                        if ("1".equals(updateAppBean.getMustUpdate())) {
                            boolean mustUpdate = timeToUpdate();
                            if (!mustUpdate) {
                                return;
                            }
                            setNextUpdateTime();//设置下一次app更新的时间
                            boolean isNetWork = NetworkUtils.isWifiNetwork(activity);
                            if (isNetWork && !FileUtil.fileExists(downloadURLURI) && downloadFile.length() <= 0) {
                                // 下载
                                downloadFile(updateAppBean, downloadURLURI);
                            } else {
                                // 执行 强制更新
                                showDialogVersionUpdate(updateAppBean);
                            }

                        } else if ("0".equals(updateAppBean.getMustUpdate()) || "2".equals(updateAppBean.getMustUpdate())
                                || "3".equals(updateAppBean.getMustUpdate())) {
                            boolean isNetWork = NetworkUtils.isWifiNetwork(activity);
                            if (isNetWork && !FileUtil.fileExists(downloadURLURI) && downloadFile.length() <= 0) {
                                downloadFile(updateAppBean, downloadURLURI);// 下载文件
                            } else {
                                showDialogVersionUpdate(updateAppBean);
                            }
                        }
                    }

                    String activityUrlNew = updateAppBean.getActivityLastModify();
                    if (("0".equals(updateAppBean.getPublicBean().getStatus()))) {
                        if (!TextUtils.isEmpty(activityUrlNew)) {
                            String activityUrlOld = AppConfigManager.getInstance(getActivity()).getActivityLastModify();

                            // A changed value lights the menu and side-menu activity dots and is
                            // stored, so the same value does not light them again.
                            if (!activityUrlNew.equals(activityUrlOld)) {
                                menu_red_dot.setVisibility(View.VISIBLE);
                                HomeSlidMenuFragment.instance.setActivityRedDot(true);
                                AppConfigManager.getInstance(getActivity()).setActivityLastModify(activityUrlNew);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(updateAppBean.getAwardStatus())) {
                    AppConfigManager.getInstance(getActivity()).setString("user.award.status", updateAppBean.getAwardStatus());
                }
            }
        }

        @Override
        protected UpdateAppBean doInBackground(Void... params) {
            UpdateAppBean updateAppBean = null;
            try {
                // params[0] is null here because checkApp calls executeNew with three nulls; any
                // exception gives a null result.
                updateAppBean = NetApi.getInstance(activity).checkUpdate(params[0]);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return updateAppBean;
        }

    }


    /**
     * Returns true when the current time is past the stored "app.update.nexttime"; the default 0
     * makes the first check true.
     */
    private boolean timeToUpdate() {
        Long now = System.currentTimeMillis();
        Long next = AppConfigManager.getInstance(activity).getLong("app.update.nexttime", 0L);
        if (now > next) {
            return true;
        }
        return false;
    }

    /**
     * 下载最新的apk
     *
     * @param appUpdate
     * @param savePath
     */

    private void downloadFile(final AppUpdate appUpdate, String savePath) {
        DownloadManager2.getInstance().download(activity, true, appUpdate.getUpdateURL(), savePath, new DownloadManager2.DownloadListener() {

            @Override
            public void onConnecting(TaskInfo info) {

            }

            @Override
            public void onDownloadFinished(String downloadPath, String savePath, Object result) {
                TaskInfo info = (TaskInfo) result;
                if (info.totalSize > 0 && info.downloadSize >= info.totalSize) {
                    if (activity != null) {
                        showDialogVersionUpdate(appUpdate);
                    }
                }
            }

            @Override
            public void onError(TaskInfo info, DownloadTask.ErrorInfo errorInfo) {

            }

            @Override
            public void onPublicProgress(TaskInfo info) {

            }

            @Override
            public void onStarted(TaskInfo info) {

            }
        });
    }

    /**
     * 更新版本提示框
     *
     * @param appUpdate
     */

    final void showDialogVersionUpdate(AppUpdate appUpdate) {
        // Builds a new dialog on every call.
        VersionUpdateDialog dialogVersion = new VersionUpdateDialog(appUpdate, activity);
        dialogVersion.show();
    }

    private void setNextUpdateTime() {
        // 24 * 3600 * 1000 = 86,400,000 ms (one day); this fits in an int before it is added to
        // the long time.
        AppConfigManager.getInstance(activity).setLong("app.update.nexttime", System.currentTimeMillis() + 24 * 3600 * 1000);
    }


    /**
     * Adds the banner at the bottom of layout_root as its last child, which is where the type
     * "7"/"8" click handler looks to remove it; it does nothing when there is no banner notice.
     */
    private void showActivityView() {
        if (shelfActivityNoDialog != null) {
            ShelfActivityView shelfActivityView = new ShelfActivityView(getActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            shelfActivityView.setLayoutParams(params);
            layout_root.addView(shelfActivityView);
            shelfActivityView.setNotification(shelfActivityNoDialog);
        }
    }

}

/*
 * Shows a reader's table of contents and its bookmarks as two pages of a ViewPager, switched by a
 * radio group, in a full-screen activity. initData chooses where the catalogue comes from.
 * Local-file books (bookfrom 2) are filled from the database and from CatelogScanner results
 * delivered to scanHandler. Other books read the stored catalogue, have GetCatelogTask add
 * neighbouring chapters, and check in the background whether purchased chapters remain to
 * download. The relative_purchased_chapters bar either rescans the local file or asks the service
 * to download following chapters, and the download callbacks other than onDloadStart act only on
 * events for the open book's id. catelogMarkList holds the BookMark rows of the catalogue page;
 * every path that builds rows goes through initCatelogMarkList.
 */
package com.tormedex.activity.reader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tormedex.AbsLoadActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.scan.CatelogScanner;
import com.tormedex.service.ChapterLoadListener;
import com.tormedex.service.ChapterLoadTask;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.ActivityListenerManager;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 阅读界面目录、书签
 *
 */
public class ReaderCatelogActivity extends AbsLoadActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, PerpareDataService.WholeTaskListener {


    public static final String SHOW_CATELOG = "show_catelog";
    public static final String SHOW_MARK = "show_mark";
    Handler mHandler = new Handler();
    /**
     * Taken from the "docInfo" intent extra in initData; mBookInfo is then loaded from the
     * database by its bookId. When mBookInfo is null, initData sets up the adapters and pager but
     * loads no catalogue.
     */
    DocInfo mDoc;
    BookInfo mBookInfo;
    CatelogAdapter adapter_catelog;
    BookMarkAdapter adapter_mark;

    /**
     * BookMark rows behind the catalogue page. Set in initData or when a scan ends, grown at both
     * ends by GetCatelogTask and reversed in place by the order toggle. It stays null until one of
     * these runs, which is why the readers check it.
     */
    ArrayList catelogMarkList = null;
    ArrayList bookMarkList = null;// 书签列表
    ArrayList catelogList = null;
    /**
     * Chapters just before the first and just after the last loaded row.
     * GetCatelogTask.doInBackground fills them on a worker thread and its onPostExecute merges
     * them into the visible list.
     */
    ArrayList catelogMarkListTop;
    private ArrayList catelogMarkListBottom;
    private Activity mActivity;

    private RadioGroup radioGroup;
    RadioButton radioButton_catelog;
    RadioButton radioButton_mark;
    private ToggleButton toggleButton_edit;
    TextView textview_catelognum;
    ToggleButton toggleButton_order;
    TextView textview_download_des;
    TextView textview_download_progress;
    private TextView textView_message_catelog;
    private TextView textView_message_mark;

    private ArrayList viewList;
    private ViewPager viewPager;

    private FrameLayout layout_root;
    ListView listView_catelog;
    private ListView listView_mark;
    RelativeLayout relative_purchased_chapters;
    ProgressBar progressbar_scan_catelog;

    private ReaderActivity mContext;
    /**
     * Set to true by the background check in initData when the count it reads is zero or less, and
     * read in that task's onPostExecute; nothing in this class sets it back to false.
     */
    boolean isNoDownloadSubChapter = false;

    /**
     * CatelogInfo rows, not BookMark rows, collected for a local-file scan. It is created before
     * each scan starts here or when this screen attaches to a scan already running; scanHandler
     * adds each found chapter to it and converts it for display.
     */
    ArrayList tempCatelogList;

    @Override
    public void finish() {
        // loadChapter passes mActivity into its ChapterLoadListener, so a call made after finish
        // would pass null.
        mActivity = null;
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with ActivityListenerManager; the pause, resume and destroy overrides report
        // the matching lifecycle events to the same manager.
        ActivityListenerManager.getInstance().onActivityCreate(this);
        mActivity = this;

        setContentView(R.layout.a_dialog_note_1);
        Window window = this.getWindow();
        if (window != null) {
            // Hides the status bar; the null check skips this when no window is attached.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityListenerManager.getInstance().onActivityDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityListenerManager.getInstance().onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityListenerManager.getInstance().onActivityResume(this);
        PageStatistics.onPageResume(this);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void initData() {
        // Expects the "docInfo" extra; mDoc.bookId is dereferenced on the next line.
        mDoc = (DocInfo) getIntent().getSerializableExtra("docInfo");
        mBookInfo = BookDbUtil.getBookInfo(this, mDoc.bookId);

        // The adapters get the empty-message TextViews of their pages. This relies on initView
        // having already found the list views and message views.
        adapter_mark = new BookMarkAdapter(this, textView_message_mark);
        listView_mark.setAdapter(adapter_mark);
        adapter_catelog = new CatelogAdapter(this, textView_message_catelog);
        listView_catelog.setAdapter(adapter_catelog);
        // The catalogue tab starts selected and enlarged, matching pager page 0.
        radioButton_catelog.setChecked(true);
        radioButton_catelog.setTextSize(20);
        MyAdapter myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
        viewPager.setCurrentItem(0);
        if (mBookInfo != null) {
            // bookfrom 2 marks a local file book: its catalogue comes from scanning the file at
            // mDoc.path rather than from the server.
            if (2 == mBookInfo.bookfrom) {//本地书
                textview_download_des.setText("刷新目录");
                File file = new File(mDoc.path);
                // The stored update time and scan index decide below whether the saved catalogue
                // still matches the file. Example: a stamp taken before the file was last modified
                // fails the lastModified test and leads to a new scan.
                long lastupdateTime = AppConfigManager.getInstance(getActivity()).getCatelogUpdateTime(mBookInfo.bookid);

                long finishIndex = AppConfigManager.getInstance(getActivity()).getCatelogScanIndex(mBookInfo.bookid);
                // A scan is already running: the rows stored in the database and those the scanner
                // has found so far are merged and shown, and the scanner's messages are redirected
                // to this screen's scanHandler so the progress bar and list continue from there.
                if (CatelogScanner.isScanning) {//当前有正在扫描的任务
                    progressbar_scan_catelog.setVisibility(View.VISIBLE);
                    // The bar's maximum is the file length, while scanHandler sets progress from
                    // each chapter's currentPos, so progress runs in the same units as the file
                    // length.
                    progressbar_scan_catelog.setMax((int) file.length());
                    tempCatelogList = new ArrayList<>();
                    ArrayList lastCatelogInfos = BookDbUtil.getCatelogList(this, mDoc.bookId);
                    if (lastCatelogInfos != null && lastCatelogInfos.size() > 0) {
                        tempCatelogList.addAll(lastCatelogInfos);
                    }
                    ArrayList catelogInfoArrayList = CatelogScanner.getInstance().getScannedCatelogs();
                    if (catelogInfoArrayList != null && catelogInfoArrayList.size() > 0) {
                        tempCatelogList.addAll(catelogInfoArrayList);
                    }
                    // When rows are shown here the adapter is no longer empty, so the full
                    // database read further down is skipped.
                    if (tempCatelogList != null && tempCatelogList.size() > 0) {
                        adapter_catelog.addItem(initCatelogMarkList(tempCatelogList), true);
                        adapter_catelog.notifyDataSetChanged();
                    }
                    CatelogScanner.getInstance().setHandler(scanHandler);
                } else if (lastupdateTime != 0 && lastupdateTime >= file.lastModified() && finishIndex == -1) {// 判断该本书的时间戳是否一致
                    textview_download_des.setText("刷新目录");
                    relative_purchased_chapters.setClickable(true);
                    relative_purchased_chapters.setFocusable(true);
                } else {
                    // Otherwise a fresh scan starts. tempCatelogList is seeded with the stored
                    // rows so scanHandler can replace them by id, and the current time is stored
                    // before starting so the next open compares the file against it.
                    progressbar_scan_catelog.setVisibility(View.VISIBLE);
                    progressbar_scan_catelog.setMax((int) file.length());
                    ArrayList catelogInfoArrayList = BookDbUtil.getCatelogList(this, mDoc.bookId);
                    tempCatelogList = new ArrayList<>();
                    if (catelogInfoArrayList != null && catelogInfoArrayList.size() > 0) {
                        tempCatelogList.addAll(catelogInfoArrayList);
                    }
                    AppConfigManager.getInstance(getActivity()).setCatelogUpdateTime(mDoc.bookId, System.currentTimeMillis());
                    CatelogScanner catelogScanner = CatelogScanner.getInstance();
                    catelogScanner.setHandler(scanHandler);
                    catelogScanner.startScan(getApplicationContext(), mDoc);
                }
            } else {
                //查询当前拉取的章节后是否含有未下载的章节
                new NetAsyncTask<Void, Void, Void>(this, true, false) {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // One of three database counts is chosen by book status and by the
                        // limit-confirmation state. Whichever is chosen, a result of zero or less
                        // sets the flag; when the current chapter is not found in the database the
                        // flag stays false.
                        if (mBookInfo.bookstatus == 1) {
                            if (mBookInfo.getLimitConfirmStatus() == 1) {
                                //用户已确认
                                long count = BookDbUtil.countConfirmedLimitChapters(ReaderCatelogActivity.this, mBookInfo.bookid);
                                if (count <= 0) {
                                    isNoDownloadSubChapter = true;
                                }
                            } else {
                                long count = BookDbUtil.countLimitChapters(ReaderCatelogActivity.this, mBookInfo.bookid);
                                if (count <= 0) {
                                    isNoDownloadSubChapter = true;
                                }
                            }
                        } else {
                            CatelogInfo catelogInfo = BookDbUtil.getCatelog(ReaderCatelogActivity.this, mBookInfo.bookid, mBookInfo.currentCatelogId);
                            if (catelogInfo != null) {
                                long count = BookDbUtil.countChaptersAfter(ReaderCatelogActivity.this, catelogInfo);
                                if (count <= 0) {
                                    isNoDownloadSubChapter = true;
                                }
                            }
                        }
                        return super.doInBackground(params);
                    }

                    protected void onPostExecute(Void result) {
                        // Runs on the main thread after doInBackground, so the bar can be disabled
                        // and greyed here.
                        if (isNoDownloadSubChapter) {
                            relative_purchased_chapters.setClickable(false);
                            relative_purchased_chapters.setFocusable(false);
                            textview_download_des.setText("后续无已购章节可供下载");
                            relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                        }
                        super.onPostExecute(result);
                    }
                }.executeNew();
            }
            // 列表还空着（网络书，或本地书已扫描完）时读出整本目录
            if (adapter_catelog.getCount() == 0) {
                catelogMarkList = initCatelogMarkList(BookDbUtil.getCatelogList(this, mDoc.bookId));
                adapter_catelog.addItem(catelogMarkList, true);
                adapter_catelog.notifyDataSetChanged();
                textview_catelognum.setText("共" + catelogMarkList.size() + "章");
                if (mBookInfo.bookfrom != 2) {// 网络书：补上前后章节，列表滚到正在读的一章
                    // Finds the row whose chapterId is the chapter being read. The loop does not
                    // stop at a match, so with duplicate ids the last wins. Example: current
                    // chapter third in the list gives currentIndex 2, the row GetCatelogTask later
                    // scrolls to.
                    for (int i = 0; i < catelogMarkList.size(); i++) {
                        if (((BookMark) catelogMarkList.get(i)).chapterId.equals(mDoc.chapterId)) {
                            mBookInfo.currentIndex = i;
                        }
                    }
                    // Started without a progress dialog; it adds surrounding chapters and then
                    // scrolls the list.
                    new GetCatelogTask(this, false, false).executeNew();
                }
            }
        }
    }


    /**
     * Extends the catalogue of a non-local book with chapters adjacent to what was loaded. The
     * queries run on a worker thread and write catelogMarkListTop and catelogMarkListBottom, which
     * onPostExecute merges into catelogMarkList and the adapter on the main thread, before
     * scrolling to mBookInfo.currentIndex.
     */
    class GetCatelogTask extends NetAsyncTask<Void, Void, Void> {

        public GetCatelogTask(Activity context,
                       boolean isProgress, boolean isFinish) {
            super(context, isProgress, isFinish);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With an empty catalogue nothing is queried and null is returned directly.
            if (catelogMarkList != null && catelogMarkList.size() > 0) {
                LogUtil.logDebug("预先插入章节：" + catelogMarkList.size());
                // The first row's catalogue entry is the anchor for the earlier chapters; going by
                // the log messages, direction 0 asks for chapters before it and direction 1 for
                // chapters after.
                CatelogInfo currentCatelogInfo = BookDbUtil.getCatelog(ReaderCatelogActivity.this, mBookInfo.bookid, ((BookMark) catelogMarkList.get(0)).chapterId);

                //增加章节
                ArrayList catelogTopList = BookDbUtil.getNearbyCatelogs(ReaderCatelogActivity.this, mBookInfo.bookid, currentCatelogInfo, 0);
                LogUtil.logDebug("向前插入章节：" + (catelogTopList != null ? catelogTopList.size() : 0));
                catelogMarkListTop = initCatelogMarkList(catelogTopList);

                //增加章节
                currentCatelogInfo = BookDbUtil.getCatelog(ReaderCatelogActivity.this, mBookInfo.bookid, ((BookMark) catelogMarkList.get(catelogMarkList.size() - 1)).chapterId);
                // The later chapters are fetched only when the last row is found in the database;
                // otherwise catelogMarkListBottom keeps its previous value.
                ArrayList catelogBottomList = null;
                if (currentCatelogInfo != null) {
                    catelogBottomList = BookDbUtil.getNearbyCatelogs(ReaderCatelogActivity.this, mBookInfo.bookid, currentCatelogInfo, 1);
                    LogUtil.logDebug("向后插入章节：" + (catelogBottomList != null ? catelogBottomList.size() : 0));
                    if (catelogBottomList != null) {
                        catelogMarkListBottom = initCatelogMarkList(catelogBottomList);
                    }
                }
                return super.doInBackground(params);
            }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onPostExecute(Void result) {
            // Earlier chapters go to the head and later ones to the tail, in catelogMarkList and
            // in the adapter alike, so both keep the same order.
            if (catelogMarkListTop != null && catelogMarkListTop.size() > 0) {
                catelogMarkList.addAll(0, catelogMarkListTop);

                adapter_catelog.addItemNoNotify(catelogMarkListTop, false, true);//不清空数据并加数据到头部
            }
            if (catelogMarkListBottom != null && catelogMarkListBottom.size() > 0) {
                catelogMarkList.addAll(catelogMarkListBottom);
                adapter_catelog.addItemNoNotify(catelogMarkListBottom, false, false);//加到尾部
            }
            // Posted so the scroll runs after the list has handled the new rows. API 9 and above
            // scroll smoothly with the row at the top; older versions jump with setSelection.
            listView_catelog.post(new Runnable() {

                @TargetApi(Build.VERSION_CODES.GINGERBREAD)
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        listView_catelog.smoothScrollToPositionFromTop(mBookInfo.currentIndex, 0);
                    } else {
                        listView_catelog.setSelection(mBookInfo.currentIndex);
                    }
                }
            });
            textview_catelognum.setVisibility(View.VISIBLE);
            // The count now includes the rows added at both ends.
            textview_catelognum.setText("共" + catelogMarkList.size() + "章");

            super.onPostExecute(result);
        }

    }

    /**
     * 载入某个章节
     *
     * @param catelogInfo 章节信息
     */
    public void loadChapter(final CatelogInfo catelogInfo) {
        final BookInfo bookInfo = BookDbUtil.getBookInfo(this, catelogInfo.bookid);

        // The task is flagged as started from the catalogue. When the book is not found in the
        // database, no load is started and nothing happens.
        ChapterLoadTask chapterLoadTask = new ChapterLoadTask("3", bookInfo);
        chapterLoadTask.fromCatelog = true;
        if (bookInfo != null) {
            // The listener uses the GO_READER callback with mActivity. On load, the list is
            // redrawn only when the chapter's path is non-empty and a file exists there.
            mService.startChapterLoad(bookInfo, catelogInfo, chapterLoadTask, new ChapterLoadListener(PerpareDataService.LoadCallback.GO_READER, mActivity) {
                @Override
                public void onChapterLoaded() {
                    String path = catelogInfo.path;
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            adapter_catelog.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

    }

    @Override
    protected void initView() {
        // The two pages are inflated separately and kept in viewList; the list and message views
        // are found inside them, while the tabs, toggles and download bar are found in the
        // activity layout.
        View note1 = View.inflate(this, R.layout.a_dialog_note_list1, null);
        View note2 = View.inflate(this, R.layout.a_dialog_note_list2, null);
        textView_message_catelog = (TextView) note1.findViewById(R.id.textView_message_catelog);
        textView_message_mark = (TextView) note2.findViewById(R.id.textView_message_mark);
        listView_catelog = (ListView) note1.findViewById(R.id.listView_catelog);
        listView_mark = (ListView) note2.findViewById(R.id.listView_mark);
        // Position in viewList is the pager page: the catalogue is page 0 and the bookmarks page
        // 1, as onCheckedChanged and onPageSelected assume.
        viewList = new ArrayList();
        viewList.add(note1);
        viewList.add(note2);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioButton_catelog = (RadioButton) findViewById(R.id.radioButton_catelog);
        radioButton_mark = (RadioButton) findViewById(R.id.radioButton_mark);
        toggleButton_edit = (ToggleButton) findViewById(R.id.toggleButton_edit);
        textview_catelognum = (TextView) findViewById(R.id.textview_catelognum);
        toggleButton_order = (ToggleButton) findViewById(R.id.toggleButton_order);
        textview_download_des = (TextView) findViewById(R.id.textview_download_des);
        textview_download_progress = (TextView) findViewById(R.id.textview_download_progress);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        layout_root = (FrameLayout) findViewById(R.id.layout_root);
        relative_purchased_chapters = (RelativeLayout) findViewById(R.id.relative_purchased_chapters);
        progressbar_scan_catelog = (ProgressBar) findViewById(R.id.progressbar_scan_catelog);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_back).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);
        toggleButton_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Passes the toggle state to the bookmark adapter, switching its edit mode on and
                // off.
                adapter_mark.setType(isChecked);
            }
        });
        toggleButton_order.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Reverses catelogMarkList in place by swapping mirrored pairs, then redraws the
                // list. Example: 5 rows gives i = 0 and 1, swapping 0 with 4 and 1 with 3; the
                // middle row 2 stays put.
                if (catelogMarkList != null) {
                    for (int i = 0; i < catelogMarkList.size() / 2; i++) {
                        Collections.swap(catelogMarkList, i, catelogMarkList.size() - i - 1);
                    }
                }
                adapter_catelog.notifyDataSetChanged();
            }
        });
        layout_root.setOnClickListener(this);
        relative_purchased_chapters.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the matching tab, which brings onCheckedChanged to restyle the
                // tabs.
                radioGroup.check(position == 0 ? R.id.radioButton_catelog : R.id.radioButton_mark);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup radGroup, int id) {
        if (id == R.id.radioButton_catelog) {   //选择“目录”时，编辑不可用
            textview_catelognum.setVisibility(View.VISIBLE);
            radioButton_catelog.setTextSize(20);
            radioButton_mark.setTextSize(18);
            adapter_catelog.notifyDataSetChanged();
            if (null != catelogMarkList && catelogMarkList.size() > 0) {
                // The download bar reappears only when the catalogue has rows.
                relative_purchased_chapters.setVisibility(View.VISIBLE);
            }
            toggleButton_edit.setVisibility(View.INVISIBLE);
            viewPager.setCurrentItem(0);
        } else if (id == R.id.radioButton_mark) {
            // Bookmark tab: the chapter count and the download bar are hidden and the edit toggle
            // is shown.
            textview_catelognum.setVisibility(View.INVISIBLE);
            radioButton_mark.setTextSize(20);
            radioButton_catelog.setTextSize(18);
            adapter_mark.notifyDataSetChanged();
            relative_purchased_chapters.setVisibility(View.GONE);
            toggleButton_edit.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the same slide animation the back button uses.
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // The back button and a tap on the root layout both close the screen.
                case R.id.button_back:
                case R.id.layout_root:
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    break;
                case R.id.relative_purchased_chapters:
                    // Taps are ignored while a scan runs. Otherwise the bar is disabled and greyed
                    // at once; a scan end or a download callback enables it again.
                    if (!CatelogScanner.isScanning) {
                        BookInfo bookInfo = BookDbUtil.getBookInfo(this, mDoc.bookId);
                        relative_purchased_chapters.setClickable(false);
                        relative_purchased_chapters.setFocusable(false);
                        relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                        // Local book: the stored catalogue is deleted and replaced by one
                        // placeholder row, then the whole file is scanned again from the start.
                        if (bookInfo.bookfrom == 2) {//本地书
                            BookDbUtil.deleteBookCatalogs(getActivity(), mDoc.bookId);
                            // The placeholder has id "-1", position 0 and the name "开始";
                            // initCatelogMarkList parses its id, so its row gets startPos -1. It
                            // also seeds tempCatelogList, so the scan adds chapters after it.
                            CatelogInfo tempCatelogInfo = new CatelogInfo(mDoc.bookId, "-1");
                            tempCatelogInfo.currentPos = 0;
                            tempCatelogInfo.path = mDoc.path;
                            tempCatelogInfo.catelogname = "开始";
                            tempCatelogInfo.ispay = "1";
                            tempCatelogInfo.isalreadypay = "0";
                            tempCatelogInfo.isdownload = "0";
                            BookDbUtil.insertCatelog(getActivity(), tempCatelogInfo);
                            tempCatelogList = new ArrayList<>();
                            tempCatelogList.add(tempCatelogInfo);
                            File file = new File(mDoc.path);
                            progressbar_scan_catelog.setVisibility(View.VISIBLE);
                            progressbar_scan_catelog.setMax((int) file.length());
                            AppConfigManager.getInstance(getActivity()).setCatelogUpdateTime(mDoc.bookId, System.currentTimeMillis());
                            // Stamps the current time and resets the stored scan index to 0 before
                            // the scan starts.
                            AppConfigManager.getInstance(getActivity()).setCatelogScanIndex(mDoc.bookId, 0);

                            CatelogScanner catelogScanner = CatelogScanner.getInstance();
                            catelogScanner.setHandler(scanHandler);
                            catelogScanner.startScan(getApplicationContext(), mDoc);
                        } else {
                            // Other books: the service is asked to download the chapters after the
                            // one currently being read.
                            CatelogInfo catelogInfo = BookDbUtil.getCatelog(this, mBookInfo.bookid, mBookInfo.currentCatelogId);//读取当前章节

                            mService.downloadFollowingChapters(mBookInfo, catelogInfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // viewpager适配器
    class MyAdapter extends PagerAdapter {
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view from the pager; the view stays in viewList and is added back
            // by instantiateItem.
            if (object != null && object instanceof View) {
                container.removeView(((View) object));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the inflated page from viewList at index 0 of the container.
            container.addView(((View) viewList.get(position)), 0);
            return viewList.get(position);
        }
    }

    @Override
    public void onDloadFinished(final LoadWholeORChaptersTaskInfo loadTaskInfo) {
        // Acts only on events whose book id is non-empty and equals the open book's id.
        if (loadTaskInfo.getBookInfo() != null && !TextUtils.isEmpty(loadTaskInfo.getBookInfo().bookid) && loadTaskInfo.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            // Closes the dialog opened by onDloadStart.
            dissMissDialog();
            // The UI changes go through runOnUiThread, so they run on the main thread whichever
            // thread calls this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Download done: the bar is enabled again with its selector background and its
                    // default text, and the progress text is reset and hidden.
                    relative_purchased_chapters.setClickable(true);

                    relative_purchased_chapters.setFocusable(true);

                    relative_purchased_chapters.setBackgroundResource(R.drawable.readset_catelog_purchased_selector);

                    textview_download_des.setText("下载后续已购章节");
                    textview_download_progress.setText("0%");
                    textview_download_progress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onDloadError(final String msg, final LoadWholeORChaptersTaskInfo loadTaskInfo) {
        // Same book filter as onDloadFinished. A non-empty message is shown as a toast before the
        // bar is reset the same way.
        if (loadTaskInfo.getBookInfo() != null && !TextUtils.isEmpty(loadTaskInfo.getBookInfo().bookid) && loadTaskInfo.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            dissMissDialog();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(this, msg, Toast.LENGTH_SHORT);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_purchased_chapters.setClickable(true);
                    relative_purchased_chapters.setFocusable(true);

                    relative_purchased_chapters.setBackgroundResource(R.drawable.readset_catelog_purchased_selector);

                    textview_download_des.setText("下载后续已购章节");
                    textview_download_progress.setText("0%");
                    textview_download_progress.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    public void onDloadStart() {

        // Shows the dialog for any download start; the other callbacks close it only for the open
        // book.
        showDialogLight();
    }

    @Override
    public void onDloadPublicProgress(final LoadWholeORChaptersTaskInfo loadTaskInfo) {
        // Progress for the open book: the bar is greyed, the progress string is shown in brackets
        // and the list is redrawn.
        if (loadTaskInfo.getBookInfo() != null && !TextUtils.isEmpty(loadTaskInfo.getBookInfo().bookid) && loadTaskInfo.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            dissMissDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                    textview_download_des.setText("正在下载");
                    textview_download_progress.setText(" (" + loadTaskInfo.getDownloadProgress() + ")");
                    textview_download_progress.setVisibility(View.VISIBLE);
                    adapter_catelog.notifyDataSetChanged();
                }
            });
        }


    }

    @Override
    public void onDloadPublicLoadFail(String msg, final LoadWholeORChaptersTaskInfo loadTaskInfo) {
        // A failure for the open book is logged with its message and leaves the bar showing
        // progress, the same as onDloadPublicProgress.
        if (loadTaskInfo.getBookInfo() != null && !TextUtils.isEmpty(loadTaskInfo.getBookInfo().bookid) && loadTaskInfo.getBookInfo().bookid.equals(mBookInfo.bookid)) {
            dissMissDialog();
            LogUtil.logInfo("downloadChapters:ReaderCatelogActivity下载失败:"+msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relative_purchased_chapters.setBackgroundColor(getResources().getColor(R.color.readset_catelog_purchased_normal));
                    textview_download_des.setText("正在下载");
                    textview_download_progress.setText(" (" + loadTaskInfo.getDownloadProgress() + ")");
                    textview_download_progress.setVisibility(View.VISIBLE);
                    adapter_catelog.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onFinishService() {
        // Checks the service's whole-book tasks and, for any unfinished one of the open book,
        // disables the bar and shows its progress.
        super.onFinishService();
        if (mService != null) {
            List tasklist = mService.getWholeTaskList();
            for (int i = 0; i < tasklist.size(); i++) {
                LoadWholeORChaptersTaskInfo orChaptersTaskInfo = (LoadWholeORChaptersTaskInfo) tasklist.get(i);
                // A task counts as unfinished while its downloaded count differs from its total.
                if (orChaptersTaskInfo != null && orChaptersTaskInfo.getBookInfo() != null && orChaptersTaskInfo.getBookInfo().bookid.equals(mBookInfo.bookid) && orChaptersTaskInfo.getAlreadydownNum() != orChaptersTaskInfo.getDownloadSumNum()) {
                    relative_purchased_chapters.setClickable(false);
                    relative_purchased_chapters.setFocusable(false);

                    onDloadPublicProgress(orChaptersTaskInfo);
                }
            }
        }
    }

    /**
     * Created with the Handler no-argument constructor, so it handles messages on the looper of
     * the thread building the activity. Message what 0 carries one found CatelogInfo; what 1 ends
     * the scan with an Integer code in obj.
     */
    private Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    CatelogInfo catelogInfo = (CatelogInfo) msg.obj;
                    // This list is created before every scan is started here, so messages from
                    // that scan always find it. The null check below comes after the add and
                    // cannot guard it.
                    // 同一偏移只列一次：扫到的章节替换已存的同 id 行（导入时的整本“开始”行 "0"）
                    for (int i = tempCatelogList.size() - 1; i >= 0; i--) {
                        if (catelogInfo.catelogid.equals(((CatelogInfo) tempCatelogList.get(i)).catelogid)) {
                            tempCatelogList.remove(i);
                        }
                    }
                    tempCatelogList.add(catelogInfo);
                    if (tempCatelogList != null) {
                        // Example: with 9 rows stored, a new chapter makes 10 and redraws the list
                        // as "共10章". A chapter whose id replaced an existing row keeps the size
                        // unchanged, so a size of 10 redraws again.
                        if (tempCatelogList.size() % 10 == 0) {//每10章刷新一次
                            if (adapter_catelog != null) {
                                adapter_catelog.addItem(initCatelogMarkList(tempCatelogList), true);
                                adapter_catelog.notifyDataSetChanged();
                                textview_catelognum.setText("共" + tempCatelogList.size() + "章");
                            }
                        }
                    }
                    if (catelogInfo != null && progressbar_scan_catelog != null) {
                        // Moves the progress bar to the chapter's position in the file.
                        progressbar_scan_catelog.setProgress((int) catelogInfo.currentPos);
                    }
                }
                break;
                case 1: {
                    int errorCode = (Integer) msg.obj;
                    // Code 1 only shows the chapter count; the progress bar stays visible and the
                    // download bar keeps its state.
                    if (errorCode == 1) {
                        textview_catelognum.setVisibility(View.VISIBLE);
                    } else {
                        if (tempCatelogList != null && tempCatelogList.size() > 0) {//只有当有数据是才展示
                            // The finished scan replaces the list read when the screen opened.
                            catelogMarkList = initCatelogMarkList(tempCatelogList);
                            adapter_catelog.addItem(catelogMarkList, true);
                            adapter_catelog.notifyDataSetChanged();
                            textview_catelognum.setVisibility(View.VISIBLE);
                            textview_catelognum.setText("共" + tempCatelogList.size() + "章");
                        }
                        if (progressbar_scan_catelog != null) {
                            // Any other code hides the progress bar and enables the download bar
                            // again.
                            progressbar_scan_catelog.setVisibility(View.GONE);
                        }
                        if (relative_purchased_chapters != null) {
                            relative_purchased_chapters.setClickable(true);
                            relative_purchased_chapters.setFocusable(true);
                            relative_purchased_chapters.setBackgroundResource(R.drawable.readset_catelog_purchased_selector);
                        }
                    }
                }
                break;

            }
        }
    };

    /**
     * Converts CatelogInfo rows into BookMark rows for the catalogue adapter, taking book id and
     * name from mBookInfo, which must be set. A null or empty input gives an empty list, not null.
     */
    final ArrayList initCatelogMarkList(ArrayList catelogs) {
        ArrayList tempCatelogMarkList = new ArrayList();
        if (catelogs != null && catelogs.size() > 0) {
            for (CatelogInfo catelogInfo : (ArrayList<CatelogInfo>) catelogs) {
                BookMark bookMark = new BookMark();
                bookMark.type = 1;
                bookMark.bookId = mBookInfo.bookid;
                bookMark.bookName = mBookInfo.bookname;
                bookMark.chapterId = catelogInfo.catelogid;
                bookMark.chapterName = catelogInfo.catelogname;
                bookMark.path = catelogInfo.path;
                bookMark.showText = catelogInfo.catelogname;
                bookMark.ispay = catelogInfo.ispay;
                // Local books use the chapter id as the start position. Example: id "2048" gives
                // startPos 2048 and "-1" gives -1; a non-numeric id is logged and startPos keeps
                // its default.
                if (mBookInfo.bookfrom == 2) {//计算起始位置
                    try {
                        bookMark.startPos = Long.parseLong(catelogInfo.catelogid);
                    } catch (NumberFormatException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
                tempCatelogMarkList.add(bookMark);

            }
        }
        return tempCatelogMarkList;
    }
}

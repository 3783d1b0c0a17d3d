/*
 * Shows the bookstore ranking page: a list of rank entries with a footer grid of hot books, both
 * filled from one network response. initData hands nextRunnable to a NetAsyncTask whose background
 * work does nothing, and the runnable, when run, starts SetRankTypeDataTask, which fetches the
 * ranking through NetApi. Its onPostExecute checks the response status and passes the data to
 * setRankType, which fills the two adapters and reveals the footer. On failure it shows a toast
 * and the retry panel unless blnFlag is set, and the retry button starts a new task. Tapping a
 * hot-grid item opens the book detail page or starts a download, and first records the click
 * source in Constant.DZ_CLICK_SUCESS.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.adapter.RankHotAdapter;
import com.tormedex.adapter.RankTopMainAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookUtil;
import com.tormedex.utils.Constant;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.view.CustomerGridView;
import com.iss.view.common.ToastUtil;

/**
 * 书店首页排行版
 */
public class BookstoreTopFragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * Used only as the log prefix for task errors, and it holds the same text as the literal page
     * name passed to PageStatistics.
     */
    private static final String TAG = "BookstoreTopFragment";
    /**
     * Holds only the task started by the retry button; the task started by nextRunnable is not
     * stored here.
     */
    SetRankTypeDataTask setRankTypeDataTask;
    ListView listview_rank_top;
    LinearLayout linear_load_retry;
    /**
     * When true, every failure branch in SetRankTypeDataTask skips both the toast and the retry
     * panel.
     */
    boolean blnFlag = false;

    private RankTopMainAdapter bookstoreRankTopMainAdapter;
    /**
     * Footer row that holds the hot grid, so the grid scrolls with the list; it stays hidden until
     * setRankType receives a non-empty hot list.
     */
    private View rank_top_footview;
    private RankHotAdapter rankTopGridAdapter;
    private CustomerGridView gridview_rank_hot;
    private Button title_right;
    private Button button_online_error_retry;
    private TextView title_text;
    /**
     * Progress container handed to each NetAsyncTask created here.
     */
    private RelativeLayout relative_progressBar;

    @Override
    protected void initData() {

        // The task's own background work returns null, so its only effect comes from the base
        // class, including what it does with nextRunnable.
        new NetAsyncTask<Void, Void, Object>(activity, true, false, relative_progressBar, true, nextRunnable) {

            @Override
            protected Object doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);

            }


        }.executeNew();
    }

    /**
     * 调用网络后的后续方法
     */
    Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run builds a new SetRankTypeDataTask with isNeedTimeNow set to true, and its
            // constructor also hides the retry panel.
            new SetRankTypeDataTask(activity, true).executeNew();
        }
    };


    @Override
    protected View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.ac_bookstoretop1, null);
        title_right = (Button) view.findViewById(R.id.title_right);
        button_online_error_retry = (Button) view.findViewById(R.id.button_online_error_retry);
        title_text = (TextView) view.findViewById(R.id.title_text);

        linear_load_retry = (LinearLayout) view.findViewById(R.id.linear_load_retry);
        relative_progressBar = (RelativeLayout) view.findViewById(R.id.relative_progressBar);
        listview_rank_top = (ListView) view.findViewById(R.id.listview_rank_top);
        // The footer is added before setAdapter below, which ListView needs on older Android
        // versions for a footer to appear.
        rank_top_footview = inflater.inflate(R.layout.item_rank_top_gridview, null);
        listview_rank_top.addFooterView(rank_top_footview);

        gridview_rank_hot = (CustomerGridView) rank_top_footview.findViewById(R.id.gridview_rank_hot);

        // Only the title bar container is hidden; the title texts are still set, so turning the
        // setting on needs no other change.
        if (!AppConfigManager.getInstance(activity).isShowTopTitle()) {
            view.findViewById(R.id.include_top_title_item).setVisibility(View.GONE);
        }
        title_text.setVisibility(View.VISIBLE);
        title_right.setVisibility(View.VISIBLE);
        title_text.setText("排行");
        title_right.setText("书架");
        // Hidden at start so an empty grid takes no space before data arrives.
        rank_top_footview.setVisibility(View.GONE);
        rankTopGridAdapter = new RankHotAdapter(activity);
        gridview_rank_hot.setAdapter(rankTopGridAdapter);
        bookstoreRankTopMainAdapter = new RankTopMainAdapter(activity);
        listview_rank_top.setAdapter(bookstoreRankTopMainAdapter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the page timing that onResume opens under the same name, so the two calls must
        // stay paired.
        PageStatistics.onPageEnd(activity, "BookstoreTopFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        PageStatistics.onPageStart(activity, "BookstoreTopFragment");
    }


    @Override
    protected void setListener() {
        title_right.setOnClickListener(this);
        button_online_error_retry.setOnClickListener(this);


        //热门排行列表监听
        gridview_rank_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Items that carry a BookInfo go straight to the detail page; the source string
                // uses a 1-based position, so the third cell (position 2) gives
                // "/position=3/bookName=" followed by the name.
                if (rankTopGridAdapter.getData().get(position).getBookinfo() != null) {
                    BookDetailActivity.launch(activity, rankTopGridAdapter.getData().get(position).getBookinfo().getId(),
                            Constant.PAY_SOURCE_BOOKSTORETOP1 + "/position=" + (position + 1) + "/bookName=" + rankTopGridAdapter.getData().get(position).getBookinfo().getBookName());
                } else {
                    // With no epub on disk the book is downloaded, and the click source is stored
                    // globally first so that later steps can read it.
                    if (!BookUtil.isEpubExist(null, rankTopGridAdapter.getData().get(position).getFolder(), rankTopGridAdapter.getData().get(position).getBookId())) {
                        Constant.DZ_CLICK_SUCESS = Constant.PAY_SOURCE_BOOKSTORETOP1 + "/position=" + (position + 1) + "/bookName=" + rankTopGridAdapter.getData().get(position).getBookName();
                        BookUtil.downLoadBook(activity, rankTopGridAdapter.getData().get(position).getBookId(),
                                rankTopGridAdapter.getData().get(position).getBookName(), rankTopGridAdapter.getData().get(position).getImgUrl(),
                                rankTopGridAdapter.getData().get(position).getDownloadAction(), rankTopGridAdapter.getData().get(position).getIsShowPhotoTip());
                    } else {
                        // The file exists but the shelf may not have a record. Either way the detail
                        // page opens; with a record, reading there resumes at the saved chapter.
                        BookInfo book = BookDbUtil.getBookInfo(activity, rankTopGridAdapter.getData().get(position).getBookId());
                        // A shelf record, when one exists, supplies the id and name; otherwise the
                        // grid item's own values are used.
                        if (book != null) {
                            Constant.DZ_CLICK_SUCESS = Constant.PAY_SOURCE_BOOKSTORETOP1 + "/position=" + (position + 1) + "/bookName=" + book.bookname;
                            BookDetailActivity.launch(activity, book.bookid, Constant.DZ_CLICK_SUCESS);
                        } else {
                            Constant.DZ_CLICK_SUCESS = Constant.PAY_SOURCE_BOOKSTORETOP1 + "/position=" + (position + 1) + "/bookName=" + rankTopGridAdapter.getData().get(position).getBookName();
                            BookDetailActivity.launch(activity, rankTopGridAdapter.getData().get(position).getBookId(), Constant.DZ_CLICK_SUCESS);
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignores taps made less than 1000 ms after BookstoreFragment.timeResume; for example, a
        // tap 800 ms later does nothing.
        if ((System.currentTimeMillis() - BookstoreFragment.timeResume) < 1000) {
            return;
        }
        if (v != null) {
            switch (v.getId()) {
                case R.id.title_right://书架

                    openBookShelf("");
                    break;
                case R.id.button_online_error_retry:
                    // Hides the panel at once, before the task's constructor does the same, so
                    // repeated taps cannot act on a stale panel.
                    linear_load_retry.setVisibility(View.GONE);
                    setRankTypeDataTask = new SetRankTypeDataTask(activity, true);
                    setRankTypeDataTask.executeNew();
                    break;
            }
        }


    }

    /**
     * 异步加载数据
     */
    class SetRankTypeDataTask extends NetAsyncTask<Void, Void, RankTopResBeanInfo> {

        /**
         * Hiding the retry panel here means both the first load and each retry start with it
         * cleared.
         */
        public SetRankTypeDataTask(Activity context, boolean isNeedTimeNow) {
            super(context, true, false, relative_progressBar, isNeedTimeNow);
            linear_load_retry.setVisibility(View.GONE);
        }

        @Override
        protected RankTopResBeanInfo doInBackground(Void... params) {
            RankTopResBeanInfo rankTopResBeanInfo = null;
            try {
                // Any exception leaves the result null and stores the message in the inherited
                // exception field, which onPostExecute checks first.
                rankTopResBeanInfo = NetApi.getInstance(activity).getRankTopInfo();
            } catch (Exception e) {
                exception = e.getMessage();
                LogUtil.printStackTrace(e);
            }

            return rankTopResBeanInfo;
        }

        @Override
        protected void onPostExecute(RankTopResBeanInfo rankTopResBeanInfo) {
            // The exception branch clears the stored message, uses a long toast where the other
            // failure branches use a short one, and returns early.
            if (exception != null) {
                LogUtil.d(TAG + exception);
                exception = null;

                if (!blnFlag) {
                    ToastUtil.showToast(activity, R.string.net_work_notcool, Toast.LENGTH_LONG);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(rankTopResBeanInfo);
                return;
            }
            // A null response, a missing public bean or an empty status are all treated as network
            // failures.
            if (rankTopResBeanInfo == null || rankTopResBeanInfo.getPublicBean() == null ||
                    TextUtils.isEmpty(rankTopResBeanInfo.getPublicBean().getStatus())) {
                if (!blnFlag) {
                    ToastUtil.showToast(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
                super.onPostExecute(rankTopResBeanInfo);
                return;
            }
            String status = rankTopResBeanInfo.getPublicBean().getStatus();
            // Only the status "0" counts as success; any other value, such as "1", takes the
            // failure branch below.
            if ("0".equals(status)) {//成功
                if (rankTopResBeanInfo.getRankTopResBean() != null) {
                    listview_rank_top.setVisibility(View.VISIBLE);
                    setRankType(rankTopResBeanInfo.getRankTopResBean());
                } else {//失败
                    if (!blnFlag) {
                        ToastUtil.showToast(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                        linear_load_retry.setVisibility(View.VISIBLE);
                    }
                }
            } else {//失败
                if (!blnFlag) {
                    ToastUtil.showToast(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            }
            // Every branch, including the two early returns above, ends by calling
            // super.onPostExecute with the result.
            super.onPostExecute(rankTopResBeanInfo);
        }
    }

    /**
     * Each list replaces its adapter's data only when it is non-empty; an empty or null list
     * leaves the earlier contents, and the footer keeps its earlier visibility.
     */
    public void setRankType(RankTopResBeanInfo.RankTopResBean data) {

        if (data != null) {
            if (data.getRankList() != null && data.getRankList().size() > 0) {
                bookstoreRankTopMainAdapter.setData(data.getRankList(), true);
            }
            if (data.getRankHotList() != null && data.getRankHotList().size() > 0) {
                rank_top_footview.setVisibility(View.VISIBLE);
                rankTopGridAdapter.setData(data.getRankHotList(), true);
            }

        }


    }

    @Override
    public void onShow() {
        // Sends a fixed statistics event through PageStatistics each time onShow is called.
        PageStatistics.onEvent(getActivity(), "c303");
    }
}

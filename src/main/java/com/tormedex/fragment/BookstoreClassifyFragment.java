/*
 * Shows the bookstore's category list in a ListView with an optional footer. On first load,
 * initData runs an empty background task and hands it nextRunnable, the code that starts
 * GetClassiTypeDataTask. That task fetches the classification data off the main thread. On status
 * "0" it passes the data to setClassificationType, which filters the per-category lists and hands
 * them to initListView to fill the adapter and footer. Any failure shows a toast and the retry
 * panel, whose button starts a fresh fetch. getClassiTypeDataTask is reassigned on every fetch, so
 * onDestroyView can cancel the latest one.
 */
package com.tormedex.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.adapter.BookstoreCategoryAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.view.ClassifyFootView;
import com.tormedex.view.ComTitleView;
import com.iss.view.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BookstoreClassifyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "BookstoreCategoryFragment";
    private BookstoreCategoryAdapter categoryAdapternew;
    private ListView lv_classify;
    private Button button_right;
    private ClassifyFootView footView;
    /**
     * Retry panel, hidden whenever a fetch task is built and shown again when a fetch fails.
     */
    LinearLayout linear_load_retry;
    private Button button_online_error_retry;
    private RelativeLayout relative_progressBar;
    private List superList;
    /**
     * Silences the failure toast and retry panel while true; onPostExecute only reads it.
     */
    boolean blnFlag = false;

    /**
     * Latest fetch, replaced by each run of nextRunnable or each retry click.
     */
    GetClassiTypeDataTask getClassiTypeDataTask;

    @Override
    protected void initData() {
        // The background step returns null, so this task carries only the progress view and
        // nextRunnable, which starts the real fetch.
        new NetAsyncTask<Void, Void, Object>(activity, true, false, relative_progressBar, true, nextRunnable) {
            @Override
            protected Object doInBackground(Void... params) {
                return null;
            }
        }.executeNew();
    }

    public void setViewToTop() {

    }

    @Override
    protected void setListener() {
        button_right.setOnClickListener(this);
        button_online_error_retry.setOnClickListener(this);

    }

    /**
     * Starts the fetch with isShowToast false; a retry click starts it with true instead.
     */
    Runnable nextRunnable = new Runnable() {

        @Override
        public void run() {
            getClassiTypeDataTask = new GetClassiTypeDataTask(activity, false);
            getClassiTypeDataTask.executeNew();
        }
    };

    /**
     * Takes one list per category, as built by setClassificationType, and an optional change list
     * for the footer.
     */
    public void initListView(List list, ArrayList changeList) {
        lv_classify.setDividerHeight(20);
        // The footer appears only when the change list has at least one entry; null or empty hides
        // it.
        if (changeList != null && changeList.size() > 0) {
            footView.setVisible(true);
            footView.setData(changeList);
        } else {
            footView.setVisible(false);
        }
        categoryAdapternew.setData(list, true);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.ac_classify, null);
        linear_load_retry = contentView.findViewById(R.id.linear_load_retry);
        relative_progressBar = contentView.findViewById(R.id.relative_progressBar);
        ComTitleView titleView = contentView.findViewById(R.id.include_top_title_item);
        button_right = titleView.findViewById(R.id.title_right);
        button_online_error_retry = contentView.findViewById(R.id.button_online_error_retry);
        TextView title_view = titleView.findViewById(R.id.title_text);
        title_view.setText("分类");


        title_view.setVisibility(View.VISIBLE);
        button_right.setVisibility(View.VISIBLE);
        button_right.setText("书架");

        lv_classify = contentView.findViewById(R.id.lv_classify);

        // The whole title bar is hidden when the app config turns the top title off; the button
        // references found above stay valid either way.
        AppConfigManager appConfigManager = AppConfigManager.getInstance(activity);
        boolean showTopTitle = appConfigManager.isShowTopTitle();
        if (!showTopTitle) {
            contentView.findViewById(R.id.include_top_title_item).setVisibility(View.GONE);
        }

        categoryAdapternew = new BookstoreCategoryAdapter(activity);

        // Removes the footer left by an earlier initView call before a new one is made, so it is
        // not attached twice.
        if (footView != null) {
            lv_classify.removeFooterView(footView);
        }

        footView = new ClassifyFootView(activity);
        footView.setVisible(false);
        // The footer is added before setAdapter, which older ListView versions require.
        lv_classify.addFooterView(footView);
        footView.setVisible(false);

        lv_classify.setAdapter(categoryAdapternew);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Drops clicks that arrive within 1000 ms of BookstoreFragment.onResume; for example, a
        // click 600 ms after resume gives 600 < 1000 and is ignored.
        if (currentTime - BookstoreFragment.timeResume < 1000) {
            return;
        }
        int id = v.getId();
        if (id == R.id.title_right) {
            openBookShelf("");

        } else if (id == R.id.button_online_error_retry) {
            linear_load_retry.setVisibility(View.GONE);
            getClassiTypeDataTask = new GetClassiTypeDataTask(activity, true);
            getClassiTypeDataTask.executeNew();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the latest fetch before the view goes away, since its onPostExecute writes to
        // the retry panel and the list adapter.
        if (getClassiTypeDataTask != null) {
            getClassiTypeDataTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        PageStatistics.onPageEnd(activity, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageStatistics.onPageStart(activity, TAG);
    }

    @Override
    public void onShow() {
        PageStatistics.onEvent(getActivity(), "c304");
    }

    public void setClassificationType(ClassificationTypeResBeanInfoNew classificationTypeResBeanInfo) {
        List list = new ArrayList();
        List superList = classificationTypeResBeanInfo.getSuperBeanList();
        ArrayList changeList = classificationTypeResBeanInfo.getChangeList();
        // For each super category, looks up its item list by super name and keeps it only if it is
        // non-empty and its first item's type is not "3". Example: supers A (first type "1"), B
        // (first type "3") and C (empty list) leave only A's list.
        if (superList != null) {
            for (int i = 0; i < superList.size(); i++) {
                List beanList = classificationTypeResBeanInfo.getClassificationTypeResBeanNew(((ClassificationTypeResBeanInfoNew.ClassificationSuperBean) superList.get(i)).getBookSuperName());
                if (beanList != null && beanList.size() > 0) {
                    if (beanList != null && beanList.get(0) != null && !"3".equals(((ClassificationTypeResBeanInfoNew.ClassificationTypeResBeanNew) beanList.get(0)).getType())) {
                        list.add(beanList);
                    }
                }
            }
        }
        initListView(list, changeList);
    }

    /**
     * 获取分类版块信息
     */
    class GetClassiTypeDataTask extends NetAsyncTask<Void, Void, ClassificationTypeResBeanInfoNew> {

        /**
         * Hides the retry panel as soon as the task is built, so a retry clears the old error
         * before the request starts.
         */
        public GetClassiTypeDataTask(Activity activity, boolean isShowToast) {
            super(activity, true, false, relative_progressBar, isShowToast);
            linear_load_retry.setVisibility(View.GONE);
        }

        @Override
        protected ClassificationTypeResBeanInfoNew doInBackground(Void... params) {
            ClassificationTypeResBeanInfoNew classificationTypeResBeanInfo = null;
            try {
                // Any exception is caught and its message kept; onPostExecute then takes the
                // failure path even though the result is null.
                classificationTypeResBeanInfo = NetApi.getInstance(activity).getClassificationType();
            } catch (Exception ex) {
                exception = ex.getMessage();
                LogUtil.printStackTrace(ex);
            }
            return classificationTypeResBeanInfo;
        }

        @Override
        protected void onPostExecute(ClassificationTypeResBeanInfoNew classificationTypeResBeanInfo) {
            // Three failure cases lead to the same toast and retry panel: an exception, a status
            // other than "0", or a missing bean or empty status.
            if (exception != null) {
                LogUtil.log(TAG + exception);
                // Cleared after logging so the message is not reported again.
                exception = null;
                if (!blnFlag) {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
                // Returns early after the base handling, skipping the status checks below.
                super.onPostExecute(classificationTypeResBeanInfo);
                return;
            }
            if (classificationTypeResBeanInfo != null && classificationTypeResBeanInfo.getPublicBean() != null
                    && !TextUtils.isEmpty(classificationTypeResBeanInfo.getPublicBean().getStatus())) {
                if ("0".equals(classificationTypeResBeanInfo.getPublicBean().getStatus())) {
                    setClassificationType(classificationTypeResBeanInfo);
                } else if (!blnFlag) {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            } else {
                if (!blnFlag) {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            }
            super.onPostExecute(classificationTypeResBeanInfo);
        }
    }

}

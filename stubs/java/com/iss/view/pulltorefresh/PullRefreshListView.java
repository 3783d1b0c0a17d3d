/*
 * Stand-in for the in-house library's pull-to-refresh list (com.iss.view.pulltorefresh.PullRefreshListView):
 * a ListView with a header that is pulled down to refresh and a footer that is pulled up or
 * tapped to load more; both are off until enabled, refresh excepted (on by default).
 */
package com.iss.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullRefreshListView extends ListView {

    /** 下拉刷新、上拉加载的回调 */
    public interface ListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private ListViewListener listener;
    private final TextView headerText;
    private final TextView footerText;
    private final int refreshHeight;
    private boolean refreshEnable = true;
    private boolean loadEnable;
    private boolean refreshing;
    private boolean loading;
    private boolean pulledUp;
    private float lastY = -1;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        headerText = newRow(context);
        headerText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(wrap(context, headerText), null, false);
        footerText = newRow(context);
        footerText.setHeight(refreshHeight);
        footerText.setText("加载更多");
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(wrap(context, footerText), null, false);
    }

    private static TextView newRow(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private static View wrap(Context context, View row) {
        LinearLayout box = new LinearLayout(context);
        box.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        box.addView(row);
        return box;
    }

    public void setListViewListener(ListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
        if (!enable) {
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (!enable) {
            stopLoading();
        }
    }

    /** 下拉刷新结束，收起头部 */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /** 加载更多结束 */
    public void stopLoading() {
        loading = false;
        footerText.setText("加载更多");
    }

    private int headerHeight() {
        return headerText.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        params.height = Math.max(0, height);
        headerText.setLayoutParams(params);
        if (!refreshing) {
            headerText.setText(params.height > refreshHeight ? "松开刷新" : "下拉刷新");
        }
    }

    private void startLoadMore() {
        if (loadEnable && !loading) {
            loading = true;
            footerText.setText("正在加载...");
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
                    // 阻尼：头部只随手指移动一半
                    setHeaderHeight(headerHeight() + (int) (dy / 2));
                    setSelection(0);
                    return true;
                }
                if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
                    pulledUp = true;
                }
                break;
            default:
                lastY = -1;
                if (refreshEnable && !refreshing && headerHeight() > refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    headerText.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                if (pulledUp) {
                    pulledUp = false;
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}

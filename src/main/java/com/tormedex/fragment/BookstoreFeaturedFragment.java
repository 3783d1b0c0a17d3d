/*
 * Shows the store's featured tab as a web page loaded from the configured base URL. The WebView
 * client turns two custom link prefixes into app screens and shows a retry bar on load errors. The
 * retry button reruns initData, which hides the bar and reloads. menuCanDrugRight reports whether
 * the page sits at its left edge, so side-menu dragging can be held back while the page is
 * scrolled sideways.
 */
package com.tormedex.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.MonthlyPayCategoryActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.PageStatistics;

/**
 * 书城精选：服务器的精选网页；网页里书的链接（book:书id）打开详情，包月的链接（monthly:）打开包月
 */
public class BookstoreFeaturedFragment extends BaseFragment implements View.OnClickListener {

    /** 网页里书的链接：book:书id */
    static final String BOOK_LINK = "book:";
    /** 网页里包月的链接 */
    static final String MONTHLY_LINK = "monthly:";

    private WebView webview_featured;
    private LinearLayout linear_load_retry;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.ac_bookstore_featured, null);
        webview_featured = (WebView) view.findViewById(R.id.webview_featured);
        linear_load_retry = (LinearLayout) view.findViewById(R.id.linear_load_retry);
        return view;
    }

    @Override
    protected void initData() {
        linear_load_retry.setVisibility(View.GONE);
        webview_featured.loadUrl(NetConfigUtils.getBaseUrl() + "/page/featured");
    }

    @Override
    protected void setListener() {
        linear_load_retry.findViewById(R.id.button_online_error_retry).setOnClickListener(this);
        webview_featured.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(BOOK_LINK)) {
                    // Everything after the prefix is taken as the book id, so "book:12345" opens
                    // the details for "12345".
                    BookDetailActivity.launch(activity, url.substring(BOOK_LINK.length()), "");
                    // Returning true keeps the WebView from trying to load the custom scheme
                    // itself. Other URLs return false and load in the page.
                    return true;
                }
                if (url != null && url.startsWith(MONTHLY_LINK)) {
                    activity.startActivity(new Intent(activity, MonthlyPayCategoryActivity.class));
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                linear_load_retry.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        initData();
    }

    @Override
    public void onShow() {
        // Logs the page event each time the tab becomes visible, under BaseFragment's onShow
        // rules.
        PageStatistics.onEvent(getActivity(), "c302");
    }

    /** 网页横向滚开时由网页处理拖动，侧滑菜单不拉出 */
    public boolean menuCanDrugRight() {
        // True before the views exist or while the page sits at its left edge. Once the page is
        // scrolled sideways, the drag belongs to the page.
        return webview_featured == null || webview_featured.getScrollX() == 0;
    }

    /** 离开精选时释放网页占用的内存 */
    public void freeWebviewMemory() {
        if (webview_featured != null) {
            webview_featured.freeMemory();
        }
    }

    /** 精选页没有频道选择层，无需隐藏 */
    public void hintChannelView() {
    }
}

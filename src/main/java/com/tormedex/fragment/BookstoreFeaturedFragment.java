package com.tormedex.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;

import java.util.List;

/**
 * 书城精选：把排行（107 接口）的热门书和各榜前几本排成一个网页；点热门书打开详情
 */
public class BookstoreFeaturedFragment extends BaseFragment implements View.OnClickListener {

    /** 网页里书的链接：book:书id */
    static final String BOOK_LINK = "book:";

    private WebView webview_featured;
    private LinearLayout linear_load_retry;
    private RelativeLayout relative_progressBar;

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.ac_bookstore_featured, null);
        webview_featured = (WebView) view.findViewById(R.id.webview_featured);
        linear_load_retry = (LinearLayout) view.findViewById(R.id.linear_load_retry);
        relative_progressBar = (RelativeLayout) view.findViewById(R.id.relative_progressBar);
        return view;
    }

    @Override
    protected void initData() {
        linear_load_retry.setVisibility(View.GONE);
        new NetAsyncTask<Void, Void, RankTopResBeanInfo>(activity, true, false, relative_progressBar, true) {
            @Override
            protected RankTopResBeanInfo doInBackground(Void... params) {
                try {
                    return NetApi.getInstance(activity).getRankTopInfo();
                } catch (Exception e) {
                    exception = String.valueOf(e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RankTopResBeanInfo result) {
                super.onPostExecute(result);
                if (exception == null && result != null && result.getPublicBean() != null
                        && "0".equals(result.getPublicBean().getStatus())) {
                    webview_featured.loadDataWithBaseURL(null, toHtml(result.getRankTopResBean()), "text/html", "utf-8", null);
                } else {
                    LogUtil.log("BookstoreFeaturedFragment" + exception);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            }
        }.executeNew();
    }

    /** 热门书（有书的信息的才带链接），再是每个榜单的前三本 */
    static String toHtml(RankTopResBeanInfo.RankTopResBean bean) {
        StringBuilder html = new StringBuilder("<html><body><h3>").append(TextUtils.htmlEncode("热门")).append("</h3>");
        for (RankTopResBeanInfo.RankHotBeanInfo hot : bean.getRankHotList()) {
            String name = TextUtils.htmlEncode(hot.getRankHotName());
            if (hot.getBookinfo() != null) {
                html.append("<p><a href=\"").append(BOOK_LINK).append(TextUtils.htmlEncode(hot.getBookinfo().getId())).append("\">");
                if (!TextUtils.isEmpty(hot.getImgUrl())) {
                    html.append("<img src=\"").append(TextUtils.htmlEncode(hot.getImgUrl())).append("\" width=\"60\"/> ");
                }
                html.append(name).append("</a></p>");
            } else {
                html.append("<p>").append(name).append("</p>");
            }
        }
        for (RankTopResBeanInfo.RankBeanInfo group : bean.getRankList()) {
            for (RankTopResBeanInfo.RankTopDetail rank : group.getRankTopDetailList()) {
                html.append("<h4>").append(TextUtils.htmlEncode(group.getRankSupertName() + " · " + rank.getRankName())).append("</h4><p>");
                List<RankTopResBeanInfo.RecommendBookBean> books = rank.getRecommendList();
                for (int i = 0; i < books.size() && i < 3; i++) {
                    html.append(TextUtils.htmlEncode("《" + books.get(i).getBookName() + "》"));
                }
                html.append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    @Override
    protected void setListener() {
        linear_load_retry.findViewById(R.id.button_online_error_retry).setOnClickListener(this);
        webview_featured.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith(BOOK_LINK)) {
                    BookDetailActivity.runThis1(activity, url.substring(BOOK_LINK.length()), "");
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        initData();
    }

    @Override
    public void onShow() {
        PageStatistics.onEvent(getActivity(), "c302");
    }

    /** 网页横向滚开时由网页处理拖动，侧滑菜单不拉出 */
    public boolean menuCanDrugRight() {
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

/*
 * Book detail screen. It resolves a book id from the launching intent, requests the detail, fills
 * the header views and then starts paging comments. The detail response is kept in bookInfo, which
 * the add-to-shelf and read buttons need; both refuse to act until it holds at least one chapter.
 * Both actions go through saveBook, which writes the book to the local database and reads it back.
 * Reading then passes the stored current chapter to the bound data service, and the reader opens
 * once that chapter has loaded.
 */
package com.tormedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.AbsLoadActivity;
import com.tormedex.adapter.BookDetailCommentAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.net.BookDetailInfoTask;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.service.ChapterLoadListener;
import com.tormedex.service.ChapterLoadTask;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.Constant;
import com.tormedex.utils.IntroFormatter;
import com.tormedex.utils.LogUtil;
import com.tormedex.view.CustomerListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情：封面、书名、作者、状态、简介、章节数与书评；可以阅读（从书架记下的章节或第一章起）和加入书架。
 * 书 id 来自 extra "bookId"，或 "mBookItem"（搜索页的书）、"bookInfoBean"（读完推荐的书）；"source" 为点击来源
 */
public class BookDetailActivity extends AbsLoadActivity implements View.OnClickListener {

    private static final String TAG = "BookDetailActivity";

    /**
     * Used for the detail and comment requests and for the database read-back in saveBook; set in
     * initData.
     */
    private String bookId;
    /**
     * Null until a detail request succeeds; onClick checks it before adding or reading.
     */
    private BookInfoResBeanInfo.BookInfoResBean bookInfo;
    /**
     * Next comment page to request. It starts at 1 and rises by one only after a successful page,
     * so a failed request retries the same page.
     */
    private int commentPage = 1;
    private BookDetailCommentAdapter commentAdapter;

    private ImageView imageview_book_icon;
    private TextView textview_title, textview_book_name, textview_book_author, textview_book_status,
            textview_book_price, textview_book_content, textview_chapter_count;
    private Button button_read, button_add_shelf;
    private LinearLayout linear_load_retry;
    private RelativeLayout relative_progressBar;
    private CustomerListView listview_comment;

    /**
     * 打开书籍详情
     *
     * @param source 点击来源（付费统计用），可为空
     */
    public static void launch(Activity activity, String bookId, String source) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_book_detail);
    }

    @Override
    protected void initView() {
        textview_title = (TextView) findViewById(R.id.title_text);
        imageview_book_icon = (ImageView) findViewById(R.id.imageview_book_icon);
        textview_book_name = (TextView) findViewById(R.id.textview_book_name);
        textview_book_author = (TextView) findViewById(R.id.textview_book_author);
        textview_book_status = (TextView) findViewById(R.id.textview_book_status);
        textview_book_price = (TextView) findViewById(R.id.textview_book_price);
        textview_book_content = (TextView) findViewById(R.id.textview_book_content);
        textview_chapter_count = (TextView) findViewById(R.id.textview_chapter_count);
        button_read = (Button) findViewById(R.id.button_read);
        button_add_shelf = (Button) findViewById(R.id.button_add_shelf);
        linear_load_retry = (LinearLayout) findViewById(R.id.linear_load_retry);
        relative_progressBar = (RelativeLayout) findViewById(R.id.relative_progressBar);
        listview_comment = (CustomerListView) findViewById(R.id.listview_comment);
        commentAdapter = new BookDetailCommentAdapter(this);
        listview_comment.setAdapter(commentAdapter);
    }

    @Override
    protected void initData() {
        // Later extras win: a book from bookInfoBean overrides one from mBookItem, which overrides
        // the plain bookId extra. For example, bookId "a" plus an mBookItem for book "b" makes the
        // request use "b".
        Intent intent = getIntent();
        bookId = intent.getStringExtra("bookId");
        Serializable item = intent.getSerializableExtra("mBookItem");
        // Two search bean types are accepted; any other or missing mBookItem leaves bookId
        // unchanged.
        if (item instanceof BookstoreSearchResultBeanInfo.SearchBookBean) {
            bookId = ((BookstoreSearchResultBeanInfo.SearchBookBean) item).getBookId();
        } else if (item instanceof BookstoreSearchBeanInfo.SearchBookBeanInfo) {
            bookId = ((BookstoreSearchBeanInfo.SearchBookBeanInfo) item).getBookId();
        }
        Serializable info = intent.getSerializableExtra("bookInfoBean");
        if (info instanceof BookInfoResBeanInfo.BookInfoResBean) {
            bookId = ((BookInfoResBeanInfo.BookInfoResBean) info).getBookDetailInfoResBean().getBookId();
        }
        // An empty or missing source leaves the shared click-source value set by earlier screens
        // untouched.
        if (!TextUtils.isEmpty(intent.getStringExtra("source"))) {
            Constant.DZ_CLICK_SUCESS = intent.getStringExtra("source");
        }
        // The views already exist here because initView runs first.
        loadDetail();
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_back).setOnClickListener(this);
        button_read.setOnClickListener(this);
        button_add_shelf.setOnClickListener(this);
        findViewById(R.id.button_online_error_retry).setOnClickListener(this);
        listview_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row flagged as load-more fetches the next page; tapping an ordinary
                // comment does nothing.
                if (((BookInfoResBeanInfo.CommentInfoBean) parent.getItemAtPosition(position)).isLoadMore()) {
                    loadComments();
                }
            }
        });
    }

    private void loadDetail() {
        // The retry panel is hidden before each request and shown again only on failure.
        linear_load_retry.setVisibility(View.GONE);
        new BookDetailInfoTask(this, relative_progressBar) {
            @Override
            protected void onPostExecute(BookInfoResBeanInfo result) {
                super.onPostExecute(result);
                // Success needs no exception, a public bean with status "0" and a book info.
                // Comments are requested only after the detail has been shown.
                if (exception == null && result != null && result.getPublicBean() != null
                        && "0".equals(result.getPublicBean().getStatus()) && result.getBookInfoBean() != null) {
                    showDetail(result.getBookInfoBean());
                    loadComments();
                } else {
                    LogUtil.log(TAG + exception);
                    ToastUtil.show(BookDetailActivity.this, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            }
        }.executeNew(bookId);
    }

    void showDetail(BookInfoResBeanInfo.BookInfoResBean info) {
        // Kept for onClick, saveBook and read.
        bookInfo = info;
        BookInfoResBeanInfo.BookDetailInfoResBean detail = info.getBookDetailInfoResBean();
        textview_title.setText(detail.getBookName());
        textview_book_name.setText(detail.getBookName());
        textview_book_author.setText(getString(R.string.store_detail_author, detail.getAuthor()));
        String status = detail.getStatus();
        // Status "1" maps to the finished label and "4" to limited free; any other value, null
        // included, gets the serialising label.
        textview_book_status.setText("1".equals(status) ? R.string.store_status_end
                : "4".equals(status) ? R.string.store_status_limit_free : R.string.store_status_serial);
        // A price of "0" or an empty price shows the free text. Otherwise the value is formatted
        // in, so "30" fills store_detail_price with "30".
        textview_book_price.setText("0".equals(detail.getPrice()) || TextUtils.isEmpty(detail.getPrice())
                ? getString(R.string.store_detail_free) : getString(R.string.store_detail_price, detail.getPrice()));
        textview_book_content.setText(IntroFormatter.format(detail.getIntroduction()));
        List chapters = info.getBookChapterBeanList();
        // A null chapter list counts as 0 chapters.
        textview_chapter_count.setText(getString(R.string.store_detail_chapters, chapters == null ? 0 : chapters.size()));
        BookInfo shelf = BookDbUtil.getBookInfo(this, detail.getBookId());
        // The button stays enabled for a book not in the database, and for a stored one whose
        // isAddBook is anything but 2.
        button_add_shelf.setEnabled(shelf == null || shelf.isAddBook != 2);
        // The default icon covers loading, an empty URL and failure; the cover is cached in memory
        // and on disk.
        ImageLoader.getInstance().displayImage(detail.getCoverWap(), imageview_book_icon, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.aa_default_icon).showImageForEmptyUri(R.drawable.aa_default_icon)
                .showImageOnFail(R.drawable.aa_default_icon).cacheInMemory(true).cacheOnDisk(true).build());
    }

    /** 取下一页书评，接在已有的书评后面（去掉原来的“查看更多”） */
    void loadComments() {
        // The request runs in doInBackground. Errors become the exception string, which
        // onPostExecute uses to tell failure from success.
        new NetAsyncTask<Void, Void, BookInfoResBeanInfo>(this, false, false) {
            @Override
            protected BookInfoResBeanInfo doInBackground(Void... params) {
                try {
                    return NetApi.getInstance(activity).getBookComments(bookId, commentPage);
                } catch (Exception e) {
                    exception = String.valueOf(e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BookInfoResBeanInfo result) {
                super.onPostExecute(result);
                if (exception == null && result != null && result.getPublicBean() != null
                        && "0".equals(result.getPublicBean().getStatus())) {
                    // Rebuilds the list from the current adapter items minus load-more rows, then
                    // appends the new page. For example, 10 comments plus a load-more row,
                    // followed by a new page, give the 10 old comments and then the page's items.
                    List comments = new ArrayList();
                    for (int i = 0; i < commentAdapter.getCount(); i++) {
                        if (!((BookInfoResBeanInfo.CommentInfoBean) commentAdapter.getItem(i)).isLoadMore()) {
                            comments.add(commentAdapter.getItem(i));
                        }
                    }
                    comments.addAll(result.getCommentList());
                    commentAdapter.updateData(comments, true);
                    // The page advances only after the adapter holds the new data.
                    commentPage++;
                } else {
                    ToastUtil.show(activity, R.string.request_data_failed, Toast.LENGTH_SHORT);
                }
            }
        }.executeNew();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and retry work without a loaded book. Add and read first pass the chapter check, so
        // they only show an error toast while the detail is missing or has no chapters.
        if (id == R.id.button_back) {
            finish();
        } else if (id == R.id.button_online_error_retry) {
            loadDetail();
        } else if (bookInfo == null || bookInfo.getBookChapterBeanList() == null || bookInfo.getBookChapterBeanList().isEmpty()) {
            ToastUtil.show(this, R.string.request_data_failed, Toast.LENGTH_SHORT);
        } else if (id == R.id.button_add_shelf) {
            // The button is disabled right after saving, so this screen cannot add the same book
            // twice.
            saveBook(true);
            button_add_shelf.setEnabled(false);
            ToastUtil.show(this, R.string.store_detail_added, Toast.LENGTH_SHORT);
        } else if (id == R.id.button_read) {
            read();
        }
    }

    private BookInfo saveBook(boolean onShelf) {
        // 已有的书保留书架状态与阅读进度
        List<BookInfoResBeanInfo.ChapterInfo> chapters = bookInfo.getBookChapterBeanList();
        // Passes the chapter list, the detail, the shelf flag and the first chapter, which needs
        // the non-empty list onClick ensures. It then reads the book back by bookId so callers get
        // what the database holds.
        BookShelfHelper.addBook(this, chapters, bookInfo.getBookDetailInfoResBean(), onShelf, chapters.get(0));
        return BookDbUtil.getBookInfo(this, bookId);
    }

    /** 从书架记下的章节和位置（新书从第一章开头）读起：章节在本地则直接打开，否则先加载 */
    private void read() {
        // mService is filled in when the data service binds; until then a tap only shows the
        // loading text as a toast.
        if (mService == null) {
            ToastUtil.show(this, R.string.loadContent, Toast.LENGTH_SHORT);
            return;
        }
        // The shelf flag is false here, unlike the add button.
        final BookInfo book = saveBook(false);
        final CatelogInfo chapter = BookDbUtil.getCatelog(this, book.bookid, book.currentCatelogId);
        // A missing catalogue row ends the attempt with an error toast, and no load starts.
        if (chapter == null) {
            ToastUtil.show(this, R.string.request_data_failed, Toast.LENGTH_SHORT);
            return;
        }
        // The load is handed to the bound service; GO_READER is the callback kind given to the
        // listener.
        mService.startChapterLoad(book, chapter, new ChapterLoadTask("3", book), new ChapterLoadListener(PerpareDataService.LoadCallback.GO_READER, this) {
            @Override
            public void onChapterLoaded() {
                // Re-reads the chapter row after loading, but takes the position from the row read
                // before the load started.
                intoReader(BookDbUtil.getCatelog(BookDetailActivity.this, book.bookid, chapter.catelogid), chapter.currentPos);
            }
        });
    }
}

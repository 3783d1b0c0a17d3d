/*
 * Shake result screen. On start it requests the bookstore search page and picks one book at random
 * from its hot list, filling the tip, name and author and revealing the book panel. The chosen
 * book is kept in book; tapping the panel opens its detail, and until a book is chosen the tap
 * does nothing. A failed request shows a toast and the retry panel, whose button reruns the same
 * request.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;

import java.util.List;
import java.util.Random;

/**
 * 摇一摇摇到的书：从搜索页的热门书中随机取一本，点它打开详情
 */
public class BookshelfShakeBookActivity extends AbsSkinActivity implements View.OnClickListener {

    /**
     * Null until a request succeeds.
     */
    private BookstoreSearchBeanInfo.SearchBookBeanInfo book;
    private View layout_shake_book;
    private LinearLayout linear_load_retry;
    private RelativeLayout relative_progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_shake_book);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.store_shake_title);
        layout_shake_book = findViewById(R.id.layout_shake_book);
        linear_load_retry = (LinearLayout) findViewById(R.id.linear_load_retry);
        relative_progressBar = (RelativeLayout) findViewById(R.id.relative_progressBar);
    }

    @Override
    protected void initData() {
        // Hidden before each request, including retries, and shown again only on failure.
        linear_load_retry.setVisibility(View.GONE);
        new NetAsyncTask<Void, Void, BookstoreSearchBeanInfo>(this, true, false, relative_progressBar, true) {
            @Override
            protected BookstoreSearchBeanInfo doInBackground(Void... params) {
                try {
                    return NetApi.getInstance(activity).getSearchPageData();
                } catch (Exception e) {
                    exception = String.valueOf(e.getMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BookstoreSearchBeanInfo result) {
                super.onPostExecute(result);
                // The empty check comes first because Random.nextInt(0) throws.
                if (exception == null && result != null && result.getPublicBean() != null
                        && "0".equals(result.getPublicBean().getStatus()) && !result.getSearchHotList().isEmpty()) {
                    List<BookstoreSearchBeanInfo.SearchBookBeanInfo> books = result.getSearchHotList();
                    // With 5 hot books, nextInt(5) returns 0 to 4, one index per book; each retry
                    // draws again and may pick another book.
                    showBook(books.get(new Random().nextInt(books.size())));
                } else {
                    ToastUtil.show(activity, R.string.net_work_notcool, Toast.LENGTH_SHORT);
                    linear_load_retry.setVisibility(View.VISIBLE);
                }
            }
        }.executeNew();
    }

    void showBook(BookstoreSearchBeanInfo.SearchBookBeanInfo shaken) {
        book = shaken;
        ((TextView) findViewById(R.id.textview_shake_tip)).setText(getString(R.string.store_shake_got, book.getBookName()));
        ((TextView) findViewById(R.id.textview_book_name)).setText(book.getBookName());
        ((TextView) findViewById(R.id.textview_book_author)).setText(book.getAuthor());
        // The panel is made visible only here, once book has a value.
        layout_shake_book.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_online_error_retry).setOnClickListener(this);
        layout_shake_book.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            finish();
        } else if (v.getId() == R.id.button_online_error_retry) {
            // Retry reruns the whole request rather than reusing an earlier list.
            initData();
        } else if (book != null) {
            // Passes an empty source, which the detail screen ignores.
            BookDetailActivity.launch(this, book.getBookId(), "");
        }
    }
}

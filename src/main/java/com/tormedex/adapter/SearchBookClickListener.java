/*
 * Opens the detail screen of a tapped search result, using the book id and the adapter's activity.
 */
package com.tormedex.adapter;

import android.view.View;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;

/**
 * 搜索结果行的点击：打开书的详情
 */
class SearchBookClickListener implements View.OnClickListener {

    private final SearchBookAdapter adapter;
    private final BookstoreSearchResultBeanInfo.SearchBookBean book;

    SearchBookClickListener(SearchBookAdapter adapter, BookstoreSearchResultBeanInfo.SearchBookBean book) {
        this.adapter = adapter;
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        // A row without a book bean ignores the tap.
        if (book != null) {
            BookDetailActivity.launch(adapter.activity, book.getBookId(), "");
        }
    }
}

/*
 * Writes a row's check state into the bound book's payRemind and saves the book through
 * BookDbUtil, using the adapter's context.
 */
package com.tormedex.adapter;

import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.view.simpleCheck.SimpleListCheck;

/**
 * 自动订阅的勾选：勾上为 2（自动订购），取消为 1（每次确认），存入书籍表
 */
class AutoOrderChangeListener implements SimpleListCheck.OnChangeListener {

    private CancelAutoOrderAdapter adapter;
    private BookInfo bookInfo;

    AutoOrderChangeListener(CancelAutoOrderAdapter adapter, BookInfo bookInfo) {
        this.adapter = adapter;
        this.bookInfo = bookInfo;
    }

    @Override
    public void onChange(SimpleListCheck view, boolean checked) {
        // With no book bound, the change is ignored.
        if (bookInfo != null) {
            bookInfo.payRemind = checked ? 2 : 1;
            BookDbUtil.updateBook(adapter.context, bookInfo);
        }
    }
}

/*
 * Copies a check box's state into the bound book and reports the book to the shelf fragment's
 * shared instance.
 */
package com.tormedex.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.tormedex.bean.BookInfo;
import com.tormedex.fragment.HomeShelfFragment;

/**
 * 管理书架时勾选或取消一本书
 */
class BookCheckClickListener implements View.OnClickListener {

	final BookShelfAdapter outerAdapter;

	final BookInfo book;

	BookCheckClickListener(BookShelfAdapter adapter, BookInfo info) {
		this.outerAdapter = adapter;
		this.book = info;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must be a CheckBox; it has already toggled by the time onClick runs.
		book.blnIsChecked = ((CheckBox) v).isChecked();
		HomeShelfFragment.mInstance.bookManageSelectOnClick(book);
	}
}

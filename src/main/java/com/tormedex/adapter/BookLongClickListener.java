/*
 * Hands a long-pressed book to the shelf fragment's shared instance.
 */
package com.tormedex.adapter;

import android.view.View;

import com.tormedex.bean.BookInfo;
import com.tormedex.fragment.HomeShelfFragment;

/**
 * 长按一本书：进入管理书架，只选中这本书
 */
class BookLongClickListener implements View.OnLongClickListener {

	final BookShelfAdapter outerAdapter;

	final BookInfo book;

	BookLongClickListener(BookShelfAdapter adapter, BookInfo info) {
		this.outerAdapter = adapter;
		this.book = info;
	}

	@Override
	public boolean onLongClick(View v) {
		HomeShelfFragment.mInstance.bookOnLongClick(book);
		// Returning true consumes the press, so no ordinary click follows it.
		return true;
	}
}

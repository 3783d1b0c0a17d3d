/*
 * Runs on the UI thread after a successful chapter load and animates the shelf cover open. It acts
 * only when the static BookView opening slot is empty, so a second completion while a book is
 * opening does nothing. It then records the book's open time in the database and starts the
 * animation on the view the adapter saved at click time, using the night or day background.
 */
package com.tormedex.adapter;

import android.graphics.drawable.Drawable;

import com.tormedex.AppSettings;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.view.BookView;

class OpenBookRunnable implements Runnable {

	final LoadCatalogCallback callback;

	final BookInfo book;

	final CatelogInfo catalog;

	OpenBookRunnable(LoadCatalogCallback callback, BookInfo book, CatelogInfo catalog) {
		this.callback = callback;
		this.book = book;
		this.catalog = catalog;
	}

	@Override
	public void run() {
		if (BookView.openingView == null) {
			BookView.openingView = callback.outerAdapter.openingBookView;
			BookView.openingBook = book;

			final BookInfo bookInfo = new BookInfo();
			bookInfo.time = System.currentTimeMillis() + "";
			bookInfo.bookid = book.bookid;
			BookDbUtil.updateBook(callback.outerAdapter.context, bookInfo);

			Drawable coverDrawable = AppSettings.isNightMode() ? callback.outerAdapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg_black)
					: callback.outerAdapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg);
			// The animation runs on the view saved when the book was tapped, with
			// LoadedBookAnimationListener taking over from here.
			callback.outerAdapter.openingBookView
					.startOpenAnimation(callback.coverImageView, coverDrawable, new LoadedBookAnimationListener(this));
		}
	}
}

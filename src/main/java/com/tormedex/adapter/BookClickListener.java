/*
 * Handles a tap on one shelf slot. Add and advert placeholders hand the tap to the shelf fragment.
 * In manage mode the tap toggles the slot's checkbox. Otherwise, at most once a second, it looks
 * up the book's current catalog entry in the database. If that entry's file exists, the book opens
 * at once, with a cover animation on Honeycomb and later; if not, the adapter's
 * openBookWithCatalog loads the chapter first. The click throttle and the view being opened are
 * kept on the adapter, and BookView.openingView records which view is animating.
 */
package com.tormedex.adapter;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.tormedex.AppSettings;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.PageStatistics;
import com.tormedex.view.BookView;

import java.io.File;

class BookClickListener implements View.OnClickListener {

	/**
	 * Adapter that owns the click throttle, the opening view and the context used for database and
	 * resource access.
	 */
	final BookShelfAdapter outerAdapter;

	final BookInfo book;

	/**
	 * Selection box of the same slot; a tap in manage mode is forwarded to it.
	 */
	final CheckBox checkBox;

	final BookView coverBookView;

	/**
	 * Cover image the opening animation starts from.
	 */
	final ImageView coverImage;

	BookClickListener(BookShelfAdapter adapter, BookInfo info, CheckBox box, BookView bookView, ImageView coverView) {
		this.outerAdapter = adapter;
		this.book = info;
		this.checkBox = box;
		this.coverBookView = bookView;
		this.coverImage = coverView;
	}

	@Override
	public void onClick(View v) {
		// Placeholders are tested first, the add slot by its flag and the advert slot by its name,
		// so neither can be selected or opened.
		if (book.isAddButton()) {
			HomeShelfFragment.mInstance.addBookOnClick();
		}else if ("advert".equals(book.bookname)) {
			HomeShelfFragment.mInstance.showAdvertOnClick();
		}else if (HomeShelfFragment.mInstance.isOpenManager()) {
			// In manage mode a tap selects instead of opening; performClick toggles the box and
			// runs the box's own click listener.
			PageStatistics.logEvent(outerAdapter.context, "c002",
					"管理图书-选择", 1);
			checkBox.performClick();
		}else if (System.currentTimeMillis() - outerAdapter.lastClickTime > 1000) {
			// Taps within 1000 ms of the last accepted open are dropped: a tap at t=1500 after one
			// at t=1000 does nothing. The time is stamped before any work, so a slow open can't be
			// started twice.
			outerAdapter.lastClickTime = System.currentTimeMillis();
			PageStatistics.logEvent(outerAdapter.context, "c002", "打开图书", 1);

			// Kept on the adapter so OpenBookRunnable can animate this same view after an
			// asynchronous chapter load.
			outerAdapter.openingBookView = coverBookView;
			// Clears the global opening view, so the null check further down passes for this
			// click.
			BookView.openingView = null;
			if (coverBookView.getOpeningFlag().get()) {
				coverBookView.getOpeningFlag().set(false);
			}
			// Null means the database has no entry for the book's current chapter id.
			CatelogInfo firstCatelogInfo = BookDbUtil.getCatelog(outerAdapter.context,
					book.bookid,
					book.currentCatelogId);
			//在线 没有目录的
			if (book.bookfrom == 2 && firstCatelogInfo == null) {
				// Builds a starting entry. currentCatelogId must be numeric, or parseLong throws
				// NumberFormatException. path is the book id, so unless a file exists at that path
				// this entry goes to the loading branch below. isdownload "0" makes that branch
				// mark it as downloaded.
				firstCatelogInfo = new CatelogInfo(book.bookid, book.currentCatelogId);
				firstCatelogInfo.currentPos = Long.parseLong(book.currentCatelogId);
				firstCatelogInfo.path = book.bookid;
				firstCatelogInfo.catelogname = "开始";
				firstCatelogInfo.ispay = "1";
				firstCatelogInfo.isalreadypay = "0";
				firstCatelogInfo.isdownload = "0";
			}

			//存在目录文件
			if (firstCatelogInfo != null) {
				// Opens directly only when the entry has a path and a file exists there; otherwise
				// the chapter must be fetched first.
				if (!(firstCatelogInfo.path == null
						|| new File(firstCatelogInfo.path).exists() == false)) {
					// Before Honeycomb the reader opens at the stored position with no animation.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ReaderUtils.openBook(outerAdapter.context, firstCatelogInfo,
								firstCatelogInfo.currentPos);
					} else {
						if (BookView.openingView == null) {
							BookView.openingView = coverBookView;
							BookView.openingBook = book;
							// A BookInfo holding only the id and the current time as a string, so
							// updateBook stamps when the book was opened.
							final BookInfo bookInfo = new BookInfo();
							bookInfo.bookid = book.bookid;
							bookInfo.time = System.currentTimeMillis() + "";
							BookDbUtil.updateBook(outerAdapter.context, bookInfo);
							// Night mode picks the dark opening background. The animation listener
							// is given the catalog entry to open.
							Drawable coverDrawable = AppSettings.isNightMode() ? outerAdapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg_black)
									: outerAdapter.context.getResources().getDrawable(R.drawable.aa_shelf_icon_open_book_bg);
							coverBookView.startOpenAnimation(coverImage, coverDrawable, new OpenBookAnimationListener(this,
									firstCatelogInfo));
						}

					}
				} else {
					// A not-yet-downloaded entry is marked downloaded, both in memory and in the
					// database, before loading starts. The database write uses a new CatelogInfo
					// keyed by book and chapter id with only that flag set.
					if ("0".equals(
							firstCatelogInfo.isdownload)) {
						firstCatelogInfo.isdownload = "1";
						CatelogInfo catelogUpdate = new CatelogInfo(book.bookid,
								firstCatelogInfo.catelogid);
						catelogUpdate.isdownload = firstCatelogInfo.isdownload;
						BookDbUtil.updateCatelogInfo(outerAdapter.context, catelogUpdate);
					}

					// Shows the progress dialog and loads the chapter; LoadCatalogCallback takes
					// over when the load ends.
					outerAdapter.openBookWithCatalog(book, firstCatelogInfo, coverImage);
				}
			}

		}
	}
}

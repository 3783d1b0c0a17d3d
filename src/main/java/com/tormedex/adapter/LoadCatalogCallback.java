/*
 * Receives the result of the chapter load started by BookShelfAdapter.openBookWithCatalog and
 * dismisses the progress dialog on either outcome. On success it reads the catalog entry and the
 * book from the database again. If both exist and the entry has a path, it posts OpenBookRunnable
 * to animate the cover and open the book; before Honeycomb it goes straight into the reader. On
 * failure it can still open an entry that is already available; otherwise it logs the error and
 * tells the user.
 */
package com.tormedex.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tormedex.activity.MainActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.service.BookUpdateService;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookDbUtil;
import com.iss.view.common.ToastUtil;

class LoadCatalogCallback extends PerpareDataService.LoadCallback {

	final BookShelfAdapter outerAdapter;

	final MainActivity activity;

	final CatelogInfo catalog;

	final ImageView coverImageView;

	/**
	 * type and baseActivity go to the base callback; the adapter and cover view are kept for the
	 * opening animation.
	 */
	LoadCatalogCallback(BookShelfAdapter adapter, int type, Activity baseActivity, MainActivity mainActivity, CatelogInfo info, ImageView view) {
		super(type, baseActivity);
		this.outerAdapter = adapter;
		this.activity = mainActivity;
		this.catalog = info;
		this.coverImageView = view;
	}

	@Override
	public void onFinish() {
		activity.dissMissDialog();
		// Before Honeycomb the reader opens directly with the entry read from the database.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			CatelogInfo dbCatalog = BookDbUtil.getCatelog(outerAdapter.context, catalog.bookid,
					catalog.catelogid);
			activity.intoReader(dbCatalog);
		} else {
			CatelogInfo dbCatalog = BookDbUtil.getCatelog(outerAdapter.context, catalog.bookid,
					catalog.catelogid);
			// The entry is read again because the load may have filled in its path. A missing
			// entry is reported as a load failure.
			if (dbCatalog == null) {
				ToastUtil.showToast(outerAdapter.context,
						outerAdapter.context.getResources().getString(
								R.string.preload_load_fail), Toast.LENGTH_SHORT);
			} else {
				// A missing book is also a load failure, and an entry still without a path is
				// reported as loading. Otherwise OpenBookRunnable is posted with runOnUiThread
				// because it works on views, which needs the adapter's context to be a
				// MainActivity.
				BookInfo dbBook = BookDbUtil.getBookInfo(outerAdapter.context, catalog.bookid);
				if (dbBook == null) {
					ToastUtil.showToast(outerAdapter.context,
							outerAdapter.context.getResources().getString(
									R.string.preload_load_fail), Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(dbCatalog.path)) {
					ToastUtil.showToast(outerAdapter.context,
							outerAdapter.context.getResources().getString(
									R.string.preload_loading), Toast.LENGTH_SHORT);
				} else {
					((MainActivity) outerAdapter.context)
							.runOnUiThread(new OpenBookRunnable(this, dbBook, dbCatalog));
				}
			}
		}
	}

	@Override
	public void onLoadFail(String msg, boolean notDlgyd) {
		activity.dissMissDialog();
		// When notDlgyd is set and the stored entry reports isAvailable, the book's status is
		// refreshed and the reader opens anyway; the failure is then neither logged nor shown.
		if (notDlgyd) {
			CatelogInfo dbCatalog = BookDbUtil.getCatelog(outerAdapter.context, catalog.bookid,
					catalog.catelogid);
			if (dbCatalog != null && dbCatalog.isAvailable() == true) {
				BookUpdateService.updateBookStatus(outerAdapter.context, catalog.bookid);

				activity.intoReader(dbCatalog);
				activity.dissMissDialog();
				return;
			}
		}

		// Reached only when the fallback above did not open the book; the error is logged with the
		// book and chapter ids, then shown to the user.
		PerpareDataService.reportErrorLog(activity, "916", "homeShelf,loadSingle:" + msg, catalog.bookid, catalog.catelogid);

		ReaderUtils.dialogOrToast(activity, msg);
	}

	@Override
	public void onStart() {
	}

}

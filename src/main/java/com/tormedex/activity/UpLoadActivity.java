/*
 * Lets the user browse external storage for .txt and .epub books, or scan for .txt files, then add
 * the checked books to the shelf or delete them from disk. Folder browsing lists one directory at
 * a time into searchResult through travelLocalPath, with mFilePathStack holding the path history.
 * A scan runs in FileSearchAsyTask and fills a separate list that replaces the adapter's contents.
 * Background threads never touch views directly; they post message codes to the handler, which
 * updates buttons, toasts and the add-to-shelf dialog. Start-up runs in order: initData seeds the
 * stack, InitAsyncTask posts PRE_ASYNC_INIT, and that message starts InitTask, which lists the
 * root and then renders it.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormedex.AbsSkinActivity;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.adapter.FileUploadAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.dialog.AddToShelfDialog;
import com.tormedex.dialog.FileScanDialog;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.PageStatistics;
import com.iss.view.common.ToastUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class UpLoadActivity extends AbsSkinActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Only index 0 is used as the scan key; folder listing accepts both suffixes, in all-lower or
	 * all-upper case.
	 */
	private static final String[] SUPPORT_SUFFIX = { ".txt", ".epub" };

	/**
	 * Root of external storage as a string; onClick compares the path label against it to detect
	 * the top level.
	 */
	private static final String STORAGE_FOLDER = "" + Environment.getExternalStorageDirectory();
	/**
	 * Path strings with the current folder on top while browsing; previous() never pops the last
	 * remaining entry.
	 */
	private Stack mFilePathStack = new Stack();
	private View btn_back;
	private TextView title_text, txt_uploadPath;
	Button btn_uploadSelectall, btn_uploadSearch, btn_uploadAddBook;
	/**
	 * Static, so it is shared by every instance of this activity; true means the select-all button
	 * currently acts as "cancel all".
	 */
	public static boolean blnIsSelectAll = false;
	FileUploadAdapter fileAdapter;
	private TextView txt_uploadPre;
	/**
	 * Folder listing filled by travelLocalPath; widgetsRender reorders it in place before handing
	 * it to the adapter.
	 */
	ArrayList searchResult = new ArrayList();
	ArrayList resArrayList = new ArrayList();
	ListView lVi_uploadSearch;
	private TextView txtExplorerModel;
	private LinearLayout linear_uploadBottom, linear_popuwindowTxt, linear_popwindowEbup, linear_popuwindowAll;
	RelativeLayout relative_uploadPath;
	/**
	 * True while scan results are shown; it changes what previous() does and whether the
	 * storage-root check in onClick applies.
	 */
	private boolean isSearchMode = false;
	/**
	 * Set to true just before scan results are sorted and to false whenever a folder is listed.
	 */
	public static boolean sortByFileSize = false;
	protected static final int SEARCHER_NUMS = 1;
	protected static final int ADD_BOOK_TO_SHELF = 2;
	protected static final int ALREADY_ADD_BOOK_TO_SHELF = 3;
	protected static final int ADD_BOOK_SHELF_NOT_CHECK = 4;
	protected static final int SHOW_ADD_TO_SHELF_DIALOG = 5;
	protected static final int DISSMISS_DIALOG = 6;
	protected static final int ADDSUCC_TOAST = 7;
	private static final int UIRENDER_OPERATION = 101;
	private static final int PRE_ASYNC_INIT = 102;
	private Button button_uploadDeleteBook;
	FileScanDialog uploadDialog;
	private AddToShelfDialog addToShelfDialog;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PRE_ASYNC_INIT:
				new InitTask().executeNew(new String[0]);
				break;
			case UIRENDER_OPERATION:
				btn_uploadSelectall.setEnabled(false);
				button_uploadDeleteBook.setEnabled(false);
				btn_uploadAddBook.setEnabled(false);
				// Buttons stay disabled unless at least one entry is a book; the first book found
				// enables them and resets select-all.
				if (searchResult != null && searchResult.size() > 0) {
					for (int i = 0; i < searchResult.size(); i++) {
						FileInformationBean bean = (FileInformationBean) searchResult.get(i);
						if (bean != null && bean.isBlnIsTxt()) {
							btn_uploadSelectall.setEnabled(true);
							btn_uploadSelectall.setText("全选");
							btn_uploadAddBook.setEnabled(true);
							button_uploadDeleteBook.setEnabled(true);
							blnIsSelectAll = false;
							break;
						}
					}
					// Stable split: for example, [a.txt, dir1, b.txt] becomes [dir1, a.txt,
					// b.txt], and each group keeps its sorted order; null entries are dropped.
					ArrayList txtList = new ArrayList();
					ArrayList otherList = new ArrayList();
					for (int i = 0; i < searchResult.size(); i++) {
						FileInformationBean bean = (FileInformationBean) searchResult.get(i);
						if (bean != null) {
							if (bean.isBlnIsTxt()) {
								txtList.add(bean);
							} else {
								otherList.add(bean);
							}
						}
					}
					btn_uploadAddBook.setText("加入书架(0)");
					searchResult.clear();
					searchResult.addAll(otherList);
					searchResult.addAll(txtList);
					fileAdapter.setFiles(searchResult);
					fileAdapter.notifyDataSetChanged();
				} else {
					fileAdapter.setFiles(searchResult);
					fileAdapter.notifyDataSetChanged();
				}
				break;
			case SHOW_ADD_TO_SHELF_DIALOG:
				toShelfDialogShow();
				break;
			case DISSMISS_DIALOG:
				toShelfDialogDismiss();
				break;

			// Sent after BookDbUtil.addLocalBooks returns; it redraws rows that addToShelf already
			// marked as imported, then recounts.
			case ADDSUCC_TOAST:
				ToastUtil.showToast(UpLoadActivity.this, "导入成功", Toast.LENGTH_SHORT);
				btn_uploadSelectall.setText("全选");
				blnIsSelectAll = false;
				fileAdapter.notifyDataSetChanged();
				setSelectNum();
				break;
			case SEARCHER_NUMS:
				setSelectNum();
				break;
			case ADD_BOOK_SHELF_NOT_CHECK:
				ToastUtil.showToast(UpLoadActivity.this, "请先选择要导入的书籍!", Toast.LENGTH_SHORT);
				break;
			case ALREADY_ADD_BOOK_TO_SHELF:
				ToastUtil.showToast(UpLoadActivity.this, "已经导入!", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
	FileSearchAsyTask fileSearchAsyTask;

	@Override
	protected void initData() {
		btn_uploadSearch.setBackgroundResource(R.drawable.com_selector_bt_search);
		btn_uploadSearch.setText("扫描");
		title_text.setText(R.string.string_localUpload);
		btn_back.setVisibility(View.VISIBLE);
		title_text.setVisibility(View.VISIBLE);
		relative_uploadPath.setVisibility(View.GONE);
		txt_uploadPath.setText("" + STORAGE_FOLDER);
		File curDir = new File(STORAGE_FOLDER);
		if (curDir != null && curDir.exists()) {
			File parent = new File(curDir.getParent());
			if (parent != null && parent.exists()) {
				mFilePathStack.push(curDir.getParent());
			}
		}
		mFilePathStack.push(STORAGE_FOLDER);

		// The listing is not started here; InitAsyncTask only posts PRE_ASYNC_INIT, and the
		// handler then starts InitTask.
		new InitAsyncTask().executeNew(new String[0]);
	}

	/**
	 * Posts PRE_ASYNC_INIT from its background step, so InitTask is built and executed from the
	 * handler's thread.
	 */
	class InitAsyncTask extends NetAsyncTask {
		public InitAsyncTask() {
			super(UpLoadActivity.this, false, false);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return doInBackground((String[]) params);
		}

		protected String doInBackground(String... params) {
			handler.sendEmptyMessage(PRE_ASYNC_INIT);
			return null;
		}
	}

	/**
	 * onPreExecute attaches fileAdapter to the list, doInBackground lists the storage root into
	 * searchResult, and onPostExecute renders it.
	 */
	class InitTask extends NetAsyncTask {
		@Override
		protected Object doInBackground(Object[] params) {
			return doInBackground((String[]) params);
		}

		protected String doInBackground(String... params) {
			initFileList();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostExecute((String) result);
		}

		protected void onPostExecute(String result) {
			widgetsRender();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			btn_uploadSearch.setVisibility(View.VISIBLE);
			relative_uploadPath.setVisibility(View.VISIBLE);
			lVi_uploadSearch.setAdapter(fileAdapter);
			fileAdapter.notifyDataSetChanged();
			super.onPreExecute();
		}

		public InitTask() {
			super(UpLoadActivity.this, false, false);
		}
	}

	private boolean initFileList() {
		// The result of travelLocalPath is passed through when it is false or true; null means the
		// listing succeeded, which is reported as true.
		Boolean result = travelLocalPath(STORAGE_FOLDER);
		if (result != null) {
			return result;
		}
		return true;
	}

	/**
	 * 屏幕渲染
	 */
	final void widgetsRender() {
		// Same steps as the UIRENDER_OPERATION case in the handler: disable, enable if any book is
		// present, then put folders and other entries before books.
		btn_uploadSelectall.setEnabled(false);
		button_uploadDeleteBook.setEnabled(false);
		btn_uploadAddBook.setEnabled(false);
		if (searchResult != null && searchResult.size() > 0) {
			for (int i = 0; i < searchResult.size(); i++) {
				FileInformationBean bean = (FileInformationBean) searchResult.get(i);
				if (bean != null && bean.isBlnIsTxt()) {
					btn_uploadSelectall.setEnabled(true);
					btn_uploadSelectall.setText("全选");
					btn_uploadAddBook.setEnabled(true);
					button_uploadDeleteBook.setEnabled(true);
					blnIsSelectAll = false;
					break;
				}
			}
			ArrayList txtList = new ArrayList();
			ArrayList otherList = new ArrayList();
			for (int i = 0; i < searchResult.size(); i++) {
				FileInformationBean bean = (FileInformationBean) searchResult.get(i);
				if (bean != null) {
					if (bean.isBlnIsTxt()) {
						txtList.add(bean);
					} else {
						otherList.add(bean);
					}
				}
			}
			// The add button count restarts at zero for each freshly rendered list.
			btn_uploadAddBook.setText("加入书架(0)");
			searchResult.clear();
			searchResult.addAll(otherList);
			searchResult.addAll(txtList);
			fileAdapter.setFiles(searchResult);
			fileAdapter.notifyDataSetChanged();
		} else {
			fileAdapter.setFiles(searchResult);
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The fileAdapter created here is the one InitTask attaches and widgetsRender fills;
	 * searchByKey later replaces it.
	 */
	@Override
	protected void initView() {
		txt_uploadPre = (TextView) findViewById(R.id.textview_upload_previous);
		btn_back = findViewById(R.id.btn_back);
		btn_uploadSearch = (Button) findViewById(R.id.title_right);
		title_text = (TextView) findViewById(R.id.title_text);
		lVi_uploadSearch = (ListView) findViewById(R.id.listview_upload_search_lv);
		txt_uploadPath = (TextView) findViewById(R.id.textview_upload_path);
		relative_uploadPath = (RelativeLayout) findViewById(R.id.relativelayout_upload_path_rr);
		btn_uploadSelectall = (Button) findViewById(R.id.button_upload_selectall);
		btn_uploadAddBook = (Button) findViewById(R.id.button_upload_add_book);
		linear_uploadBottom = (LinearLayout) findViewById(R.id.linearlayout_upload_bottom);
		button_uploadDeleteBook = (Button) findViewById(R.id.button_upload_delete_book);
		txtExplorerModel = (TextView) findViewById(R.id.txtExplorerModel);
		fileAdapter = new FileUploadAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated through skinContext rather than the activity itself.
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(skinContext).inflate(R.layout.ac_upload, null);
		setContentView(v);
	}

	@Override
	protected void setListener() {
		button_uploadDeleteBook.setOnClickListener(this);
		btn_uploadSearch.setOnClickListener(this);
		lVi_uploadSearch.setOnItemClickListener(this);
		btn_back.setOnClickListener(this);
		txt_uploadPre.setOnClickListener(this);
		btn_uploadSelectall.setOnClickListener(this);
		btn_uploadAddBook.setOnClickListener(this);
	}

	/**
	 * 列出当前文件夹下的所有子文件夹
	 */
	private boolean refreshFileList(String strPath) {
		// Rendering happens only when travelLocalPath returns null; on false (not a folder) or
		// true (could not list) the value is returned without redrawing.
		Boolean result = travelLocalPath(strPath);
		if (result != null) {
			return result;
		}
		widgetsRender();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right:// 扫描
			// Scanning needs mounted external storage, and it searches only for the .txt suffix.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				searchByKey(new String[] { SUPPORT_SUFFIX[0] });
				linear_uploadBottom.setVisibility(View.VISIBLE);
			} else {
				ToastUtil.showToast(this, "未检测到可用的SD卡!", Toast.LENGTH_SHORT);
			}
			break;
		case R.id.button_upload_delete_book:// 删除
			removeConfirm();
			break;
		case R.id.btn_back:// 返回
			finish();
			break;
		case R.id.button_upload_selectall:// 全选
			selectAll();
			break;
		case R.id.textview_upload_previous:
			// On API levels above 22, going above the storage root is refused here, whatever the
			// stack holds; scan results still go back to the folder view.
			if (Build.VERSION.SDK_INT > 22 && !isSearchMode && STORAGE_FOLDER.equals(txt_uploadPath.getText().toString())) {
				ToastUtil.showToast(this, "已经到最上一级了!", Toast.LENGTH_SHORT);
			} else {
				previous();
			}
			break;
		case R.id.button_upload_add_book:// 加入书架
			addToShelf();
			break;

		case R.id.button_localupload_dialog_cancal:// 取消
			// Stops the running scan; the scan code polls isCancelled and stops adding results.
			fileSearchAsyTask.cancel(true);
			break;

		default:
			break;
		}
	}

	/**
	 * 加入到书架 未选中的 去除选中 ； 不能加入 提示
	 */
	private void addToShelf() {
		// Entries are marked imported and unchecked right away on the UI thread, so a second tap
		// before the database write finishes finds nothing new to add.
		final ArrayList<FileInformationBean> arrayList = new ArrayList();
		if (fileAdapter != null && fileAdapter.getFiles() != null && fileAdapter.getFiles().size() > 0) {
			for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
				if (fileAdapter.getFiles().get(i).isBlnIsTxt() && !fileAdapter.getFiles().get(i).getHasBeenImported() && fileAdapter.getFiles().get(i).isBlnIsChecked()) {
					arrayList.add(fileAdapter.getFiles().get(i));
					fileAdapter.getFiles().get(i).setHasBeenImported(true);
					fileAdapter.getFiles().get(i).setBlnIsCheckBoxShow(false);
					fileAdapter.getFiles().get(i).setBlnIsChecked(false);
				}
			}
		}

		// With nothing selected, only a toast is posted; no dialog or thread is started.
		if (arrayList.size() == 0) {
			Message msg = Message.obtain();
			msg.what = ADD_BOOK_SHELF_NOT_CHECK;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(SHOW_ADD_TO_SHELF_DIALOG);
			// The database write runs on a plain thread; the success toast and dialog dismissal
			// are posted in that order and handled in that order.
			new Thread() {
				@Override
				public void run() {
					BookDbUtil.addLocalBooks(UpLoadActivity.this, arrayList);
					Message msg = Message.obtain();
					msg.what = ADDSUCC_TOAST;
					handler.sendMessage(msg);
					handler.sendEmptyMessage(DISSMISS_DIALOG);
				}
			}.start();
		}
	}

	final void toShelfDialogShow() {
		// Failures while creating or showing the dialog are ignored; the reference is kept so
		// toShelfDialogDismiss can close it.
		try {
			addToShelfDialog = new AddToShelfDialog(this, R.style.dalogtheme);
			addToShelfDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 返回上一文件夹
	 */
	private void previous() {
		String previousPage = "";
		// After a scan the stack is only peeked, so the user returns to the folder the scan
		// started from and the stack is unchanged.
		if (isSearchMode) {
			previousPage = (String) mFilePathStack.peek();
			txtExplorerModel.setText("文件夹");
		} else {
			if (mFilePathStack != null && !mFilePathStack.isEmpty() && mFilePathStack.size() > 0) {
				// Example: stack [parent, root, root/Books] pops to root, then to parent; at one
				// entry the toast is shown and nothing is listed.
				if (mFilePathStack.size() == 1) {
					ToastUtil.showToast(this, "已经到最上一级了!", Toast.LENGTH_SHORT);
					return;
				}
				mFilePathStack.pop();
				previousPage = (String) mFilePathStack.peek();
			}
		}
		// An empty path (nothing popped) leaves the list and label unchanged.
		if (!TextUtils.isEmpty(previousPage)) {
			refreshFileList(previousPage);
			txt_uploadPath.setText(previousPage);
		}
	}

	final void toShelfDialogDismiss() {
		// Dismisses only when the dialog exists and is showing; any exception is swallowed.
		try {
			if (addToShelfDialog != null && addToShelfDialog.isShowing()) {
				addToShelfDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 扫描全手机
	 */
	class FileSearchAsyTask extends NetAsyncTask {

		/**
		 * Substrings that every file name must contain; only the recursive-walk branch uses them.
		 */
		private String[] key;

		public FileSearchAsyTask(String[] key) {
			super(UpLoadActivity.this, false, false);
			this.key = key;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return doInBackground((File[]) params);
		}

		protected ArrayList doInBackground(File... params) {
			// The scan fills a list of its own: the folder view's searchResult may be shown again
			// while a dismissed scan is still running.
			ArrayList searchResult = new ArrayList();
			// On API levels above 11, when the path label lacks "sdcard1", MediaStore is queried
			// and filtered by the label path; otherwise the tree under params[0] is walked.
			if (Build.VERSION.SDK_INT > 11 && !getTxt_uploadPath().contains("sdcard1")) {
				searchFile(searchResult, getTxt_uploadPath());
			} else {
				searchFile(searchResult, params[0], key, getTxt_uploadPath());
			}
			sortByFileSize = true;
			// Sorting is skipped once cancelled, and a cancelled scan returns null instead of a
			// partial list.
			if (!isCancelled()) {
				Collections.sort(searchResult);
			}
			if (isCancelled()) {
				return null;
			}
			return searchResult;
		}

		@Override
		protected void onPostExecute(Object result) {
			onPostExecute((ArrayList) result);
		}

		protected void onPostExecute(ArrayList result) {
			// Only a finished, non-empty scan replaces the adapter's files; the dialog is
			// dismissed in every case, which also fires its cancel listener.
			if (!isCancelled()) {
				if (result != null && result.size() > 0) {
					isSearchMode = true;
					fileAdapter.setFiles(result);
					fileAdapter.notifyDataSetChanged();
				}
			}
			uploadDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
			// The selection buttons are enabled before any result arrives.
			btn_uploadSelectall.setEnabled(true);
			button_uploadDeleteBook.setEnabled(true);
			btn_uploadAddBook.setEnabled(true);
			super.onPreExecute();
		}
	}

	private String buildDocSelection(String fileName) {
		// Builds a MediaStore WHERE clause; each MIME type adds "(mime_type=='x') OR ", and
		// deleting everything after the last ')' removes the trailing " OR ".
		StringBuilder selection = new StringBuilder();
		HashSet mMimeTypeAll = new HashSet() {
			{
				add("text/plain");
			}
		};

		for (Iterator it = mMimeTypeAll.iterator(); it.hasNext();) {
			final String extName = (String) it.next();

			selection.append("(mime_type=='" + extName + "') OR ");

		}
		selection.delete(selection.lastIndexOf(")") + 1, selection.length());
		// Single quotes are doubled for SQL, so a'b becomes a''b. With fileName "/books" the
		// result is "(mime_type=='text/plain')AND (_data like '%/books%')", a substring match on
		// the file path.
		if (!TextUtils.isEmpty(fileName))
			selection.append("AND (_data like '%" + fileName.replace("'", "''") + "%')");
		return selection.toString();
	}

	/**
	 * This walks the tree through the filter itself. Each folder calls listFiles(this) to recurse,
	 * and matching files are added to foundFiles as a side effect, so the filter's return value is
	 * not what collects results.
	 */
	final void searchFile(final List<FileInformationBean> foundFiles, File rootDir, final String[] key, final String keyWords) {
		rootDir.listFiles(new FileFilter() {

			@Override
			public boolean accept(File item) {
				boolean ret = false;
				// Without a task, or once it is cancelled, every item is rejected, so the
				// recursion unwinds without descending further.
				if (fileSearchAsyTask == null) {
					return false;
				}
				if (fileSearchAsyTask.isCancelled()) {
					return false;
				}

				if (item.isDirectory()) {
					// Folders whose names start with a dot are skipped; others are walked by
					// passing this same filter to listFiles.
					if (item.exists() && !item.getName().startsWith(".")) {
						File[] files = item.listFiles(this);
						if (files != null) {
							ret = true;
						}
					} else {
						return false;
					}
				} else {
					// Matching is case-sensitive and anywhere in the name: key {".txt"} matches
					// a.txt and a.txt.bak but not A.TXT.
					if (search(item.getName(), key)) {
						// Zero-length files are skipped.
						if (item.length() != 0) {
							FileInformationBean info = new FileInformationBean();
							// A path already in the book database is shown as imported, with no
							// checkbox.
							if (BookDbUtil.getBookInfo(UpLoadActivity.this, item.getPath()) != null) {
								info.setBlnIsCheckBoxShow(false);
								info.setBlnIsChecked(false);
								info.setHasBeenImported(true);
							} else {
								info.setBlnIsCheckBoxShow(true);
							}
							info.setFileName(item.getName());
							info.setFile(item);
							info.setBlnIsTxt(true);
							info.setDir(false);
							info.setSize(item.length());
							foundFiles.add(info);

							// The running count goes to the handler as progress while the walk is
							// still on the background thread.
							Message msgObj = Message.obtain();
							msgObj.what = SEARCHER_NUMS;
							msgObj.obj = foundFiles.size();
							handler.sendMessage(msgObj);

							return true;
						}
					}
				}
				return ret;
			}

			/**
			 * 文件名是否包含全部关键字
			 */
			private boolean search(String src, String[] key) {
				// Every key must occur in the name; an empty key array matches every name.
				for (String k : key) {
					if (src.indexOf(k) < 0) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Queries the MediaStore external files table with the text/plain selection and turns each row
	 * into a bean; the projection order makes column 2 the DATA path.
	 */
	private void searchFile(final List<FileInformationBean> foundFiles, final String keyWords) {
		{
			Uri uri = MediaStore.Files.getContentUri("external");
			String skippedPath = ".ishugui/";
			// The trailing slash is removed, so the folder name is matched anywhere in a path,
			// including at its end.
			skippedPath = skippedPath.substring(0, skippedPath.length() - 1);
			String[] projection = new String[] { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED };
			ContentResolver cr = getBaseContext().getContentResolver();
			Cursor cur = cr.query(uri, projection, buildDocSelection(keyWords), null, null);

			// Cancellation is checked once, before reading the cursor. The cursor is closed either
			// way.
			if (!fileSearchAsyTask.isCancelled()) {

				if (cur != null) {
					while (cur.moveToNext()) {
						String path = cur.getString(2);
						if (!TextUtils.isEmpty(path) && !path.contains(skippedPath)) {
							File temp = new File(path);
							// File.length() is 0 for an empty file and also for one that no longer
							// exists, so both are skipped.
							if (temp.length() == 0) {
								continue;
							}
							FileInformationBean info = new FileInformationBean();
							if (BookDbUtil.getBookInfo(UpLoadActivity.this, temp.getPath()) != null) {
								info.setBlnIsCheckBoxShow(false);
								info.setBlnIsChecked(false);
								info.setHasBeenImported(true);
							} else {
								info.setBlnIsCheckBoxShow(true);
							}
							info.setFileName(temp.getName());
							info.setFile(temp);
							info.setBlnIsTxt(true);
							info.setDir(false);
							info.setSize(temp.length());
							foundFiles.add(info);

							Message msgObj = Message.obtain();
							msgObj.what = SEARCHER_NUMS;
							msgObj.obj = foundFiles.size();
							handler.sendMessage(msgObj);
						}
					}
				}

			}
			if (cur != null) {
				cur.close();
			}

		}
	}

	/**
	 * 遍历文件夹，把子文件夹和支持的书籍放入searchResult
	 *
	 * @return 路径不是文件夹返回false，无法列出时返回true，否则返回null
	 */
	Boolean travelLocalPath(String path) {
		// Three results: false when the path is not a folder (the list is untouched), true when
		// listFiles fails (the list is left empty), and null after a successful listing.
		sortByFileSize = false;
		File[] files = null;
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			// Search mode is left and the list cleared before listing, so a failed listFiles still
			// leaves an empty folder view.
			isSearchMode = false;
			searchResult.clear();
			files = file.listFiles();
			if (files == null) {
				return true;
			}
			FileInformationBean info = null;
			for (File temp : files) {
				if (!temp.isHidden()) {
					info = new FileInformationBean();
					info.setFileName(temp.getName());
					info.setFile(temp);
					// 判断是否为支持的书籍格式
					if (temp.getName().endsWith(SUPPORT_SUFFIX[0]) || temp.getName().endsWith(SUPPORT_SUFFIX[0].toUpperCase()) || temp.getName().endsWith(SUPPORT_SUFFIX[1])
							|| temp.getName().endsWith(SUPPORT_SUFFIX[1].toUpperCase())) {
						info.setSize(temp.length());
						info.setBlnIsTxt(true);
						info.setBlnIsCheckBoxShow(true);
					} else {
						info.setBlnIsTxt(false);
						info.setBlnIsCheckBoxShow(false);
					}
					if (temp.isDirectory()) {
						info.setDir(true);
					} else {
						// Books already in the database are marked imported and lose their
						// checkbox.
						if (BookDbUtil.getBookInfo(UpLoadActivity.this, temp.getPath()) != null) {
							info.setHasBeenImported(true);
							info.setBlnIsCheckBoxShow(false);
							info.setBlnIsChecked(false);
						}
						info.setDir(false);
					}

					// For a plain file listFiles returns null, so the count is "0"; for a folder
					// the count includes hidden entries.
					if (temp.listFiles() != null) {
						info.setFileNums(temp.listFiles().length + "");
					} else {
						info.setFileNums(0 + "");
					}

					// Only books and folders are kept; other files are not listed.
					if (info.isBlnIsTxt() || info.isDir()) {
						searchResult.add(info);
					}
				}
			}
			if (searchResult != null && searchResult.size() > 0) {
				Collections.sort(searchResult); // 默认排序
			}
			return null;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the adapter's current list, which is the scan result while in
		// search mode.
		File file = fileAdapter.getFiles().get(position).getFile();
		if (file.isDirectory()) {
			// The folder is pushed before it is listed, so the stack grows even when the listing
			// fails.
			mFilePathStack.push(file.getPath());
			refreshFileList(file.getPath());
			fileAdapter.notifyDataSetChanged();
		}
		if (file.isDirectory()) {
			txt_uploadPath.setText(file.getPath());
		}
		if (file.isFile()) {
			FileInformationBean info = fileAdapter.getFiles().get(position);
			if (info != null && info.isBlnIsTxt()) {
				FileUploadAdapter.FileUploadHolder holder = (FileUploadAdapter.FileUploadHolder) view.getTag();
				// An imported book is opened at its saved position when a catalogue entry exists;
				// otherwise the tap does nothing.
				if (info.getHasBeenImported()) {
					CatelogInfo catelogInfo = BookDbUtil.getCurrentCatelog(UpLoadActivity.this, file.getPath());
					if (catelogInfo != null) {
						ReaderUtils.openBook(UpLoadActivity.this, catelogInfo, catelogInfo.currentPos);
					}
				} else {
					// An unchecked row with a visible checkbox becomes checked; every other case
					// unchecks, so a hidden checkbox can never become checked here.
					if (!holder.checkBox.isChecked() && holder.checkBox.getVisibility() == View.VISIBLE) {
						holder.checkBox.setChecked(true);
						info.setBlnIsChecked(true);
					} else {
						holder.checkBox.setChecked(false);
						info.setBlnIsChecked(false);
					}
				}
			}
		}
		setSelectNum();
	}

	/**
	 * @Title: selectAll
	 * @Description: 取消全选或者重新全选
	 */
	private void selectAll() {
		// The flag decides the direction: clearing unchecks every entry, while selecting checks
		// only books that are not yet imported.
		if (fileAdapter.getFiles() != null) {
			if (blnIsSelectAll) {
				for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
					fileAdapter.getFiles().get(i).setBlnIsChecked(false);
				}
				blnIsSelectAll = false;
			} else {
				for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
					FileInformationBean info = fileAdapter.getFiles().get(i);
					if (info.isBlnIsTxt() && !info.getHasBeenImported()) {
						info.setBlnIsChecked(true);
					}
				}
				blnIsSelectAll = true;
			}
			fileAdapter.notifyDataSetChanged();
			setSelectNum();
		}

	}

	/**
	 * @Title: setSelectNum
	 * @Description: 点击列表后恢复全选或取消全选 多选后重新设置加入书架的数量
	 */
	private void setSelectNum() {
		// booksNum counts existing files that are not imported, and selectNum counts the checked
		// books among them.
		int selectNum = 0;
		int booksNum = 0;
		for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
			FileInformationBean info = fileAdapter.getFiles().get(i);
			if (info.getFile().isFile() && !info.getHasBeenImported()) {
				if (info.isBlnIsTxt() && info.isBlnIsChecked()) {
					selectNum++;
				}

				booksNum++;
			}
		}
		// Example: with 3 such files, 3 checked gives "取消全选" and 加入书架(3); 2 checked gives "全选" and
		// 加入书架(2); none checked gives "全选".
		if (selectNum == 0) {
			btn_uploadSelectall.setText("全选");
			blnIsSelectAll = false;
		} else if (selectNum == booksNum) {
			btn_uploadSelectall.setText("取消全选");
			blnIsSelectAll = true;
		} else {
			btn_uploadSelectall.setText("全选");
			blnIsSelectAll = false;
		}
		btn_uploadAddBook.setText("加入书架(" + selectNum + ")");
	}

	private String getTxt_uploadPath() {
		// Returns "" when the label text is null; the scan uses this path as its root and as its
		// MediaStore path filter.
		return txt_uploadPath.getText() == null ? "" : txt_uploadPath.getText().toString();
	}

	/**
	 * 根据关键字 进行搜索内存卡的所有文件 然后进行过滤 暂时只支持txt
	 */
	private void searchByKey(String[] key_Strings) {
		// A scan needs at least one path on the stack.
		if (mFilePathStack == null || mFilePathStack.isEmpty() || mFilePathStack.size() <= 0) {

			return;
		}
		isSearchMode = true;
		txtExplorerModel.setText("#");
		if (searchResult != null) {
			searchResult.clear();
		}
		// Any earlier scan is cancelled before the new one starts.
		if (fileSearchAsyTask != null) {
			fileSearchAsyTask.cancel(true);
		}
		fileSearchAsyTask = new FileSearchAsyTask(key_Strings);
		fileSearchAsyTask.executeNew(new File[] { new File(getTxt_uploadPath()) });
		// The new adapter is attached before the task's onPostExecute runs on the UI thread, so
		// scan results land in this adapter.
		fileAdapter = new FileUploadAdapter(UpLoadActivity.this);
		lVi_uploadSearch.setAdapter(fileAdapter);
		if (uploadDialog != null) {
			uploadDialog = null;
		}
		uploadDialog = new FileScanDialog(UpLoadActivity.this, R.style.dalogtheme);
		// Dismissing the dialog, whether by the user or by onPostExecute, cancels the task.
		uploadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (fileSearchAsyTask != null) {
					fileSearchAsyTask.cancel(true);
				}
			}
		});
		uploadDialog.show();
	}

	public static String getFileNameNoEx(String filename) {
		// Cuts at the last dot: "a.b.txt" gives "a.b", ".txt" gives "", a name without a dot is
		// returned unchanged, and null or "" is returned as is.
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot > -1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page visibility to PageStatistics; onPause reports the matching pause.
		PageStatistics.onPageResume(UpLoadActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.onPagePause(UpLoadActivity.this);
	}

	private void removeConfirm() {
		// Counts checked books that are not imported; the count is captured when the dialog is
		// built and passed to removeBooks on confirmation.
		ArrayList<FileInformationBean> arrayList = fileAdapter.getFiles();
		int _deleteNum = 0;
		if (arrayList != null) {
			for (FileInformationBean fileInformationBean : arrayList) {
				if (fileInformationBean.isBlnIsTxt() && !fileInformationBean.getHasBeenImported()) {
					if (fileInformationBean.isBlnIsChecked()) {
						_deleteNum++;
					}
				}
			}
		}
		if (_deleteNum == 0) {
			ToastUtil.showToast(this, "没有选择要删除的书籍!", Toast.LENGTH_SHORT);
		} else {
			final int deleteCount = _deleteNum;
			final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
			normalDialog.setTitle("删除确认");
			normalDialog.setMessage("确定要删除图书吗？");
			normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeBooks(deleteCount);
				}
			});
			normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			// 显示
			normalDialog.create();
			normalDialog.show();
		}
	}

	/**
	 * @param _deleteNum 删除数目
	 * @describe: 删除书籍
	 */
	final void removeBooks(int _deleteNum) {
		// Matching entries are collected first and removed afterwards, because removing while
		// indexing would skip the entry after each removed one.
		ArrayList<FileInformationBean> fileInformationBeans = new ArrayList<FileInformationBean>();
		for (int i = 0; i < fileAdapter.getFiles().size(); i++) {
			FileInformationBean fileInformationBean = fileAdapter.getFiles().get(i);
			if (!fileInformationBean.getHasBeenImported() && fileAdapter.getFiles().get(i).isBlnIsChecked()) {
				fileInformationBeans.add(fileAdapter.getFiles().get(i));
				String path = fileAdapter.getFiles().get(i).getFile().getPath();
				File file = new File(path);
				// Only regular files that exist are deleted from disk, but every matching entry is
				// removed from the list.
				if (file.isFile() && file.exists()) {
					file.delete();
				}
			}

		}
		for (FileInformationBean fileInformationBean : fileInformationBeans) {
			fileAdapter.getFiles().remove(fileInformationBean);
		}
		fileAdapter.notifyDataSetChanged();
		ToastUtil.showToast(this, "删除成功", Toast.LENGTH_SHORT);
		// The label shows the removed count minus the count captured at confirmation; when both
		// are 3 it reads 加入书架(0).
		btn_uploadAddBook.setText("加入书架(" + (fileInformationBeans.size() - _deleteNum) + ")");
		btn_uploadSelectall.setText("全选");
		blnIsSelectAll = false;
	}

}

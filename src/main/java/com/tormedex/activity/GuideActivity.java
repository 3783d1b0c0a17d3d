/*
 * Runs the first-launch guide: a ViewPager of guide pages with left and right arrows, with the
 * field index, the arrow visibility and the pager kept in step by the click handlers and the
 * page-change listener. initData dereferences the views that initView looks up, so initView has to
 * run first. It also marks the first launch as done, adds a launcher shortcut when none is found,
 * and starts GuideInitThread. Finishing the guide through navigateToHome can queue an APK download
 * with DownloadManager, but only if setCheckBoxIsDowload(true) was called earlier. A receiver on
 * the application context then waits for completion and opens the installer when the download
 * succeeds.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.GuidePagerAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.task.GuideInitThread;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.PageStatistics;
import com.tormedex.view.viewpagerindicator.CirclePageIndicator;
import com.tormedex.view.viewpagerindicator.PageIndicator;

import java.io.File;

public class GuideActivity extends AbsSkinActivity {

	ViewPager viewPager;
	GuidePagerAdapter mAdapter;
	ImageView iv_arrow_left_guide;
	ImageView iv_arrow_right_guide;
	private PageIndicator mIndicator;
	/**
	 * Zero-based page the arrows assume is showing; the arrow clicks and onPageSelected both write
	 * it.
	 */
	int index = 0;
	/**
	 * Written only by setCheckBoxIsDowload and read only in navigateToHome.
	 */
	boolean isCheckDownload = false;
	private static final String TAG = "GuideActivity: ";
	
	/**
	 * Queues the download over mobile or Wi-Fi with a visible notification. If external storage is
	 * not mounted, or getExternalFilesDir returns null, nothing is queued and no receiver is
	 * registered, so the call does nothing.
	 */
	@SuppressLint("NewApi")
	private void download(String url) throws Exception {
		DownloadManager manager;
		Request request;
		manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(url);
		request = new Request(uri);
		request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);
		request.setMimeType("application/vnd.android.package-archive");
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file = getExternalFilesDir(null);
			if (file != null) {
				// This file name must match the path rebuilt in queryDownloadStatus, or the
				// installer is pointed at a missing file.
				request.setDestinationInExternalFilesDir(getApplicationContext(), null, "ishugui.apk");
				request.setTitle("360手游大厅");
				manager.enqueue(request);
				// Registered on the application context so it can still fire after navigateToHome
				// finishes this activity.
				getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			}
		}
	}
	
	/**
	 * finish() removes the guide from the back stack, so Back from MainActivity does not return
	 * here.
	 */
	private void goMainActivity() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Reads the single DownloadManager row for the id. Paused, pending or running downloads are
	 * left alone; success starts the installer; failure removes the entry. If no row matches,
	 * moveToFirst is false and only the cursor is closed.
	 */
	@SuppressLint("NewApi")
	final void queryDownloadStatus(long messageId) {
		DownloadManager downloadManager;
		Cursor c = null;
		Query query = new Query();
		query.setFilterById(messageId);
		// 获取下载管理器
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		c = downloadManager.query(query);
		if (c.moveToFirst()) {

			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
			case DownloadManager.STATUS_PENDING:
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，不做任何事情
				break;
			case DownloadManager.STATUS_SUCCESSFUL: {
				// 完成
				String filename = getExternalFilesDir(null).getAbsolutePath() + File.separator + "ishugui.apk";
				System.out.println(filename);
				// ACTION_VIEW with the package-archive MIME type hands the file to the system
				// package installer.
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
				startActivity(installIntent);
			}
				break;
			case DownloadManager.STATUS_FAILED: {
				// 清除已下载的内容
				downloadManager.remove(messageId);

			}
				break;
			}
		}
		c.close();
	}

	/**
	 * Handles the download-complete broadcast and unregisters itself after the first one that
	 * carries extras, so a later download in the same process needs a fresh registration.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = null;

			bundle = intent.getExtras();
			if (bundle != null) {
				// Status is queried only above Honeycomb (API 11); on older versions the receiver
				// only unregisters.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					queryDownloadStatus(bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
				}
				// 只下载这一个包：结束后不再收听
				getApplicationContext().unregisterReceiver(this);
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_guide);
	}

	@Override
	protected void initView() {
		iv_arrow_left_guide = (ImageView) findViewById(R.id.iv_arrow_left_guide);
		iv_arrow_right_guide = (ImageView) findViewById(R.id.iv_arrow_right_guide);
		viewPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
	}

	/**
	 * Hides the left arrow because paging starts at index 0. The shortcut is created only when
	 * isAddShortCut finds no launcher entry with the app name.
	 */
	@Override
	protected void initData() {
		mAdapter = new GuidePagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(viewPager);
		iv_arrow_left_guide.setVisibility(View.INVISIBLE);
		firstInitApp();
		if (!isAddShortCut()) {
			createShortcut();
		}
		new GuideInitThread(this).start();
		setSwipeBackEnable(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.onPause(this);

	}

	/**
	 * Back goes straight to MainActivity and skips the optional download that navigateToHome
	 * performs.
	 */
	@Override
	public void onBackPressed() {
		goMainActivity();
	}

	@Override
	protected void setListener() {
		iv_arrow_left_guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At index 0 this click leaves the guide instead of paging.
				if (index == 0) {
					goMainActivity();
				} else {
					index--;
					// After stepping back there is always a page to the right, so the right arrow
					// is shown.
					iv_arrow_right_guide.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(index, true);
					if (index == 0) {
						iv_arrow_left_guide.setVisibility(View.INVISIBLE);
					} else {
						iv_arrow_left_guide.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		iv_arrow_right_guide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example with three pages: clicks move index 0→1→2, and the arrow hides once
				// index equals getCount()-1 = 2; a click at that index calls navigateToHome.
				if (index == mAdapter.getCount() - 1) {
					navigateToHome();
				} else {
					index++;
					viewPager.setCurrentItem(index, true);
					iv_arrow_left_guide.setVisibility(View.VISIBLE);
					if (index == mAdapter.getCount() - 1) {
						iv_arrow_right_guide.setVisibility(View.INVISIBLE);
					} else {
						iv_arrow_right_guide.setVisibility(View.VISIBLE);
					}
				}

			}
		});

		// Swipes reported here overwrite index with the shown position, so the next arrow click
		// continues from the swiped page and the arrows follow the same rules as the click
		// handlers.
		mIndicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				index = position;
				if (index == 0) {
					iv_arrow_left_guide.setVisibility(View.INVISIBLE);
					iv_arrow_right_guide.setVisibility(View.VISIBLE);
				} else if (index == mAdapter.getCount() - 1) {
					iv_arrow_right_guide.setVisibility(View.INVISIBLE);
					iv_arrow_left_guide.setVisibility(View.VISIBLE);
				} else {
					iv_arrow_right_guide.setVisibility(View.VISIBLE);
					iv_arrow_left_guide.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * The download runs only when the flag is set. Any exception from it is caught and dropped,
	 * and MainActivity is started either way.
	 */
	public void navigateToHome() {
		if (isCheckDownload) {

			try {
				String sharedApkUrl = "http://api.np.mobilem.360.cn/redirect/down?sid=1755765&from=20000052";
				download(sharedApkUrl);
			} catch (Exception e) {
			}
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	void firstInitApp() {
		// Both flags are written on the AppConfigManager instance fetched by the application
		// context.
		AppConfigManager.getInstance(getApplicationContext()).setFirstLaunchDone(true);
		AppConfigManager.getInstance(getApplicationContext()).setAppInitialized(true);
	}

	/**
	 * Queries the launcher favorites provider for rows titled with the app name. The authority is
	 * launcher2's on Froyo (API 8) and later, and the older launcher's before that. A null cursor
	 * or zero rows give false, which makes initData create the shortcut.
	 */
	public boolean isAddShortCut() {
			String serverURL = "com.android.launcher.settings";
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				serverURL = "com.android.launcher2.settings";
			}
			Cursor cursor = getContentResolver().query(Uri.parse("content://"
					+"" +
					"" +
					"" +
					"" +
					"" +
					"" +
					"" +
					"" +
					"" +
					"" +
					"" +
					"" +
					"" + serverURL + "/favorites?notify=true"), 
					
					new String[] { "title","iconResource"
					}, "title=?", new String[] { getString(R.string.app_name) 
			}, null);
			
		 

			boolean result = false;
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return result;
	}

	/**
	 * Sends the launcher's INSTALL_SHORTCUT broadcast. The resulting shortcut opens LogoActivity,
	 * not this guide, and uses the push drawable as its icon.
	 */
	public void createShortcut() {
		/* 创建快捷方式的Intent */
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式的名字
		String shortCutName = getString(R.string.app_name);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortCutName);
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 快捷方式启动的对象
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		String appClass = LogoActivity.class.getName();
		launchIntent.setClassName(this, appClass);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		// 快捷方式的图标
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.push);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		sendBroadcast(shortcutintent);

	}

	/**
	 * Public setter for isCheckDownload; its value matters only when navigateToHome runs.
	 */
	public void setCheckBoxIsDowload(boolean isCheckBoox) {
		isCheckDownload = isCheckBoox;
	}
}

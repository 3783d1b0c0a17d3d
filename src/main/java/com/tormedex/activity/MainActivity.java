/*
 * Runs the app's main screen: a sliding-menu activity that puts the home shelf fragment into its
 * frame and keeps itself in the static mInstance so other screens can reach it. onCreate sets up
 * the menu and window, installs the shelf, starts a config check, opens a book when the launch
 * intent asks for one, and then compares the app's signing certificate with a list of MD5 digests.
 * If none match, it shows a dialog whose only button quits the app. onKeyUp runs the back key
 * through a chain of steps, from closing search to a two-press exit. onStart and onStop register
 * and unregister the network receiver, and onStop also schedules the daily local pushes.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tormedex.AppContext;
import com.tormedex.MainSlideActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.broadcast.WIFIStatusBroadcast;
import com.tormedex.common.ActionStatistics;
import com.tormedex.common.BookNavigator;
import com.tormedex.dialog.BookShelfQuitDialog;
import com.tormedex.fragment.HomeShelfFragment;
import com.tormedex.service.LocalPushService;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.AppInfoUtils;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ErrorReportUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.Md5Util;
import com.tormedex.utils.PageStatistics;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.view.BookView;
import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.utils.SystemUtils;
import com.iss.view.common.ToastUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

@SuppressLint("NewApi")
public class MainActivity extends MainSlideActivity implements View.OnClickListener {
	/**
	 * Set in onCreate; isActivityRunning and other screens such as MyBookActivity read it to reach
	 * the live main screen.
	 */
	public static MainActivity mInstance = null;

	private static String url = null;
	public static boolean isMenuSearch = false;
	protected Activity act;

	private BookShelfQuitDialog dialogBookShelfQuit;
	public HomeShelfFragment frgShelf;
	WIFIStatusBroadcast wifiStatusBroadcast = new WIFIStatusBroadcast();
	
	Handler mHandler = new Handler();
	/**
	 * Compared with the Md5Util.md5 digest of the first signing certificate's char string; a match
	 * with this value or with any releaseSign entry makes isSignLegal return true.
	 */
	private String debugSign = "e55227ef84dc3df395edd59d44941c8b";
	private String[] releaseSign = new String[]{
			"e5321173a5b98b201d9c3db76978a3ac"
			, "b3d9278cb39af3f2d5956ed8f9331a15"
			, "5cbb0dedd6d247e12ed3208b0d7d2a4a"
			, "bcb5302230cfa379d190c75437aacc46"
			, "cb53e291e4d571de6aa715e55db8c675"
			, "26873443474ef075e6360bef184a3d1f"
			, "dbf895de20863da9f9ec1c7dc3026c6c"
			, "9fa033029e3ae423f08094d9026c75c5"
			};
	
	/**
	 * Acts only when isSignLegal is false: it logs an event, reports the package name and a
	 * shortened signature, then shows a dialog with a single quit button that cannot be dismissed
	 * by back or an outside touch.
	 */
	private void checkSignLegal(Context context) {
		if (!isSignLegal(context)) {
			PageStatistics.onEvent(context, "tcnotsignlegal");
			String tempsign = getSign(context);
			// Caps the reported signature at 20 characters, so a 600-character certificate string
			// sends only its first 20; a null signature is skipped here and appears as "null" in
			// the concatenated report.
			if (tempsign != null && tempsign.length() > 20) {
				tempsign = tempsign.substring(0, 20);
			}
			ErrorReportUtil.report(context, "21", "MainActivity签名验证没通过!" + context.getPackageName() + "-" + tempsign, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示:");
			builder.setMessage("    这是盗版应用，请到各大应用市场搜索“" + getString(R.string.app_name) + "”，下载正版软件！");
			builder.setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Unregisters the recharge receiver only on Froyo or later and on a
						// non-Intel CPU; any exception is logged so that exitApp below still runs.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && !SystemUtils.isIntelCpu()) {
							UtilRecharge.getDefault().unregisterMyEPayReceiver(MainActivity.this);
						}
					} catch (Exception e) {
						LogUtil.logException(e);
					}
					BookNavigator.exitApp(MainActivity.this, true);
				}
			});
			builder.setCancelable(false);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			builder.show();
		}
	}

	/**
	 * Reads only signatures[0] of this package; returns null when the package lookup throws
	 * NameNotFoundException or returns no info.
	 */
	private String getSign(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pack = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (pack != null) {
				return pack.signatures[0].toCharsString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logException(e);
		}
		return null;
	}

	public static boolean isActivityRunning() {
		return mInstance != null && !mInstance.isFinishing();
	}

	/**
	 * Returns true in three cases: the digest matches a releaseSign entry, it matches debugSign,
	 * or no signature could be read. In the last case a report is sent but the app is not treated
	 * as pirated.
	 */
	private boolean isSignLegal(Context context) {
		String sign = getSign(context);
		if (!TextUtils.isEmpty(sign)) {
			String releaseSignMD5 = Md5Util.md5(sign);
			LogUtil.logDebug("md5sign:" + releaseSignMD5);
			for (String stmp : releaseSign) {
				if (stmp.equals(releaseSignMD5)) {
					return true;
				}
			}
			return debugSign.equals(releaseSignMD5);
		} else {
			ErrorReportUtil.report(context, "21", "MainActivity没获取到签名信息!" + context.getPackageName(), null);
		}
		return true;
	}

	/**
	 * Opens a book only when goWhere is 1, 2 or 3 and goBookId is non-empty. For example,
	 * goWhere=2 with goBookId "b1" and no position extra calls openBook(this, 2, -1, "b1",
	 * chapterId, -1). Any other goWhere is ignored.
	 */
	private void runIntent(Intent intent) {
		if (intent != null) {
			int goWhere = intent.getIntExtra("goWhere", -1);
			String goBookId = intent.getStringExtra("goBookId");
			String goChapterId = intent.getStringExtra("goChapterId");
			long goChapterPos = intent.getLongExtra("goChapterPos", -1);
			if ((1 == goWhere || 2 == goWhere || 3 == goWhere) && !TextUtils.isEmpty(goBookId)) {
				BookNavigator.openBook(MainActivity.this, goWhere, -1, goBookId, goChapterId, goChapterPos);
			}
		}
	}

	public void disappearRedDot() {
		frgShelf.disappearRedDot();
	}

	/**
	 * Creates the fragment lazily, so onCreate's replace and later callers such as disappearRedDot
	 * share the same instance.
	 */
	public HomeShelfFragment getShelfFragment() {
		if (frgShelf == null) {
			frgShelf = new HomeShelfFragment();
		}
		return frgShelf;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so that isActivityRunning is true while the rest of setup runs.
		mInstance = this;
		SlidingMenu menu = getSlidingMenu();
		menu.setMode(2);
		menu.setTouchModeAbove(1);
		
		
		// On KitKat and later these flags let the window lay out under the system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		}
		setContentView(R.layout.ac_home_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.fr_home_frame, getShelfFragment()).commit();

		menu.setOnShowPageListener(new SlidingMenu.OnShowPageListener() {
			@Override
			public void onShowPage(int showWhat) {
				if (MainSlideActivity.PAGE_MENU == showWhat) {
					ActionStatistics.logAction(MainActivity.this, ActionStatistics.click_topmainmenu);
				}
			}
		});
		//读取config
		UtilDzpay.getDefault(this).confCheckElseDown(this, 3000);
		// Handles only the intent that created the activity; intents that arrive later come
		// through onNewIntent.
		runIntent(getIntent());

		//防盗版
		checkSignLegal(this);
		// Runs after the signature check has possibly shown its dialog, so the logo screen is
		// closed either way.
		LogoActivity.finishThisActivity();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The back key is handled in order: leave the search page, reset the current BookView, close
	 * the shelf manager, close the sliding menu, and only then finish or exit. Back and menu
	 * always return true, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean keyResult = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Tab 4 is the search tab, the one searchBook switches to. When backToMainSearch
			// reports it handled the key, nothing else happens.
			if (rightHomeFrag.getCurrentTableHost() == 4
					&& rightHomeFrag.getSearchFragment().backToMainSearch()) {
				//如果是在查找页面，优先关闭查找页面
			} else {
				// Runs on every back press that search did not take, even when a later step only
				// closes the menu.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && BookView.currentView != null) {
					BookView.currentView.reset(null, null);
					BookView.currentView = null;
				}
				if (HomeShelfFragment.mInstance != null && HomeShelfFragment.mInstance.isOpenManager()) {
					HomeShelfFragment.mInstance.closeManager();
				} else if (getSlidingMenu().isMenuShowing()) {
					getSlidingMenu().toggle();
				} else {
					// When this config flag is set, back finishes the activity without the quit
					// dialog or the two-press toast.
					if (AppConfigManager.getInstance(this).isBackFinishDirectly()) {
						finish();
					} else {
						// The quit dialog appears only while "dialogShowQuitTime" is unmarked.
						// Showing it sets the mark, so later presses go straight to tryExitApp. An
						// empty shelf skips the dialog and leaves the mark unset.
						if (!AppConfigManager.getInstance(this).isMarked("dialogShowQuitTime")) {
							if (BookDbUtil.isShelfEmpty(this)) {
								tryExitApp();
							} else {
								dialogBookShelfQuit = new BookShelfQuitDialog(this);
								dialogBookShelfQuit.show();
								AppConfigManager.getInstance(this).mark("dialogShowQuitTime");
							}
						} else {
							tryExitApp();
						}
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			getSlidingMenu().toggle();
		} else {
			keyResult = super.onKeyUp(keyCode, event);
		}
		return keyResult;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Closes the sliding menu first, then routes the new intent the same way onCreate does.
		closeSlidingMenu();
		runIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		PageStatistics.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageStatistics.onResume(this);
		AppContext.onMainResume(this, this.getWindow());
		ActionStatistics.logAction(this,"1");
	}

	@Override
	protected void onStart() {
		// Registered here and unregistered in onStop, so the receiver is active only while the
		// screen is started.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("is.book.init");
		registerReceiver(wifiStatusBroadcast, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(wifiStatusBroadcast);
		// 离开主界面时定下本地推送：一天后由 LocalPushService 发阅读提醒（type 1）、检查新版本（type 3）
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Each type uses its own value as the PendingIntent request code, so the two alarms stay
		// distinct. Because the same PendingIntent replaces its earlier alarm, every onStop pushes
		// both alarms to one day from now; RTC does not wake the device.
		for (int type : new int[]{1, 3}) {
			Intent push = new Intent(this, LocalPushService.class).putExtra("type", type);
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
					PendingIntent.getService(this, type, push, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		super.onStop();
	}

	/**
	 * 侧边栏切换日夜模式后调用。夜间的遮罩由侧边栏盖在整个窗口上，书架与书城没有各自的夜间样式，
	 * 所以这里没有别的要换
	 */
	public void changeNightMode(boolean isNightMode) {
	}

	/**
	 * Opens the page through toggle(3), then switches the tab host to the search tab with the
	 * given key.
	 */
	public void searchBook(String searchKey) {
		toggle(3);
		rightHomeFrag.switchTableHost(4, searchKey);
	}

	/**
	 * Time of the last "press back again" toast; it starts at 0, so the first press always shows
	 * the toast.
	 */
	private long exitTime = 0;

	public void tryExitApp() {
		// For example, a press at t=10000 shows the toast and stores 10000. A press at 11500 (gap
		// 1500 ≤ 2000) exits, while a press at 12500 (gap 2500) shows the toast again.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			ToastUtil.showAt(MainActivity.this, Gravity.CENTER, AppInfoUtils.replaceAppInfo(this, this.getString(R.string.press_back_again)), Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			try {
				if (!SystemUtils.isIntelCpu()) {
					UtilRecharge.getDefault().unregisterMyEPayReceiver(this);
				}
			} catch (Exception e) {
				LogUtil.logException(e);
			}
			BookNavigator.exitApp(MainActivity.this, true);
		}
	}

}

/*
 * Runs two manual test tools on one screen. The first walks the stored book list on a worker
 * thread, showing each book for a set delay; a start/pause toggle and a stop button control it.
 * The second downloads one fixed file and shows its progress. The reading test keeps its state in
 * testTask, and the getters fall back to defaults when it is null. The worker pauses by waiting on
 * its own Thread object, and a resume or destroy notifies that same object. Background threads
 * reach the views through runOnUiThread, and a Handler message turns off the keep-screen-on flag
 * after a delay.
 */
package com.tormedex.activity.test;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tormedex.AbsLoadActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.net.DownLoadCallBack;
import com.tormedex.download.DownloadTask;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;
import com.tormedex.pay.ui.AkpayUtilCommon;
import com.tormedex.net.NetConfigUtils;
import com.iss.log.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class AutoTestActivity extends AbsLoadActivity implements View.OnClickListener {
	protected String TAG = "AutoTestActivity";

	/**
	 * Values held in TestTask.testStatus; getTestStatus reports STOP whenever no task exists, so
	 * STOP also means "no task".
	 */
	final int TEST_STATUS_INV = -1;
	final int TEST_STATUS_START = 0;
	final int TEST_STATUS_PAUSE = 1;
	final int TEST_STATUS_STOP = 2;

	final int PAY_STATUS_INV = -11;
	final int PAY_STATUS_SUCCESS = 13;
	final int PAY_STATUS_FAIL = 14;

	// 小说测试
	ToggleButton tbt_start_pause;
	Button bt_stop;

	View l_log;

	TextView tv_booklist;
	TextView tv_clock;
	TextView tv_log;

	TestTask testTask = null;

	EditText edit_div_min;
	EditText edit_div_sec;

	ArrayList books;

	/*
	 * 下载测试功能
	 */
	
	EditText edit_dstnum;
	Button bt_download;
	Button bt_download_restart;
	Button bt_download_cancel;
	ProgressBar prg_download;
	TextView tv_download_msg;
	TextView tv_download_spead;
	/**
	 * Target directory on external storage, passed to DownloadTask as a File.
	 */
	public final String PATH = Environment.getExternalStorageDirectory() + "/.ishugui/books/";
	enum DL_STATUS {
		Running, Finish
	}

	/**
	 * volatile because the download thread writes it and the UI thread reads it when the download
	 * button is pressed.
	 */
	volatile DL_STATUS downLoadStatus = DL_STATUS.Finish;
	long time_start;
	long time_connect;
	long time_lastread;
	/**
	 * -100 means no progress update has arrived yet; downLoadIni resets it to this value.
	 */
	int lastStatus = -100;
	long lastSize;
	long time_lastchange;
	DownloadTask download = null;

	/**
	 * Message id that clears the keep-screen-on flag; keepScreenOnAwhile sends it SCREEN_DELAY
	 * (2000 ms) later.
	 */
	final int CLEAR_SCREEN_DELAY = 0x102;
	final long SCREEN_DELAY = 2000;
	/**
	 * Built with no Looper argument, so it uses the looper of the constructing thread, the
	 * activity's main thread; window flags are therefore changed on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CLEAR_SCREEN_DELAY:
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				removeMessages(CLEAR_SCREEN_DELAY);
				break;
			}
		}

	};

	// 测试状态
	private class TestTask {
		/**
		 * The thread also serves as the monitor for pause and resume: checkStop waits on it, and
		 * mainTestImpl and onDestroy notify it.
		 */
		Thread myThread = null;
		int testStatus = TEST_STATUS_INV;
		int payStatus = -1;
		/**
		 * Default only; mainTestImpl replaces it with readChapterDelay right after creating the
		 * task.
		 */
		long chapterDelay = 10000;
		String errMsg = "";
	}

	/**
	 * 测试检查，是否已停止
	 * 
	 * @return true：停止/false:启动
	 */
	final boolean checkStop() {
		// Returns true only for STOP and blocks while the status is PAUSE. Any other status,
		// including INV, counts as running. An interrupt during the wait is logged and the method
		// returns false, so the caller's next check decides.
		if (TEST_STATUS_STOP == getTestStatus()) {
			return true;
		}
		if (TEST_STATUS_PAUSE == getTestStatus()) {
			try {
				while (TEST_STATUS_PAUSE == getTestStatus()) {
					// testStop sets testTask to null, and getTestStatus then reports STOP, so the
					// loop exits instead of dereferencing a missing task. The status is read again
					// under the monitor, so a resume between the two reads is not missed.
					TestTask task = testTask;
					if (null != task) {
						synchronized (task.myThread) {
							if (TEST_STATUS_PAUSE == getTestStatus())
								task.myThread.wait();
						}
					}
				}
			} catch (InterruptedException e) {
				LogUtil.e(e);
			}
		}
		return false;
	}

	static String format(float f) {
		// At least three integer digits and two decimals, e.g. 0.25f gives "000.25" and 1f gives
		// "001.00".
		DecimalFormat df1 = new DecimalFormat("##000.00");
		return df1.format(f);

	}

	/**
	 * With no task, these getters fall back to a delay of 0, the message "Task null" and a pay
	 * status of -1.
	 */
	final long getChapterDelay() {
		return null != testTask ? testTask.chapterDelay : 0;
	}

	final String getErrMsg() {
		return null != testTask ? testTask.errMsg : "Task null";
	}

	final int getPayStatus() {
		return null != testTask ? testTask.payStatus : -1;

	}

	private int getTestStatus() {
		return null != testTask ? testTask.testStatus : TEST_STATUS_STOP;

	}

	/**
	 * Cancels any pending clear, so the flag stays on with no time limit until something clears
	 * it.
	 */
	private void keepScreenOn() {
		Logger.d(TAG, "" + TAG + "\t call keepScreenOn() !");
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Keeps the screen on for another 2000 ms, after which the Handler clears the flag. A later
	 * call restarts the 2000 ms.
	 */
	private void keepScreenOnAwhile() {
		Logger.d(TAG, "" + TAG + "\t call keepScreenOnAwhile() !");
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
	}

	/**
	 * 测试启动
	 */
	private void mainTestImpl() {
		// The first start creates the task and its thread and leaves the status at INV, which
		// checkStop treats as running. Later calls, such as a resume after a pause, set START and
		// notify the thread waiting in checkStop.
		if (null == testTask) {
			testTask = new TestTask();
			setChapterDelay(readChapterDelay());
			testTask.myThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// With no books the thread ends at once, but the task stays, so later toggles
					// only set START and notify.
					if (null == books || books.isEmpty()) {
						return;
					}
					// The list is walked repeatedly until stopped. Each book shows for
					// chapterDelay ms, read from the delay fields when the test starts.
					while (!checkStop()) {
						for (Object item : books) {
							if (checkStop()) {
								return;
							}
							BookInfo book = (BookInfo) item;
							setTextProgress(book, null, book.bookid + ":" + book.bookname);
							try {
								// An interrupt from testStop during this sleep ends the thread.
								Thread.sleep(getChapterDelay());
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}
			});
			testTask.myThread.start();
		} else {
			setTestStatus(TEST_STATUS_START);
			if (null != testTask) {
				// notify must hold the monitor of the object being waited on, or it throws
				// IllegalMonitorStateException.
				synchronized (testTask.myThread) {
					testTask.myThread.notify();
				}
			}
		}
	}

	/**
	 * Called in onCreate, so the screen starts with the flag cleared and no clear message pending.
	 */
	private void resetScreenOn() {
		mHandler.removeMessages(CLEAR_SCREEN_DELAY);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * 测试数据
	 * 
	 * @param chapterDelay
	 *            阅读章间的时延
	 */
	final void setChapterDelay(long chapterDelay) {
		if (null != testTask)
			testTask.chapterDelay = chapterDelay;
	}

	/**
	 * 下载测试信息显示
	 */
	final void setDownloadMsg(final String msg) {
		AutoTestActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_download_msg.setText(msg);
			}
		});
	}

	/**
	 * 下载测试进度显示
	 */
	final void setDownloadPrg(final String msg, final long progressLen, final long totalLen) {

		// Callable from any thread. The max and progress are cast to int. For example, 250 of 1000
		// shows "250/1000= 000.25", and the ratio is left out when the total is 0 or less.
		AutoTestActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				prg_download.setMax((int) (totalLen));
				prg_download.setProgress((int) progressLen);
				String prgMsg = progressLen + "/" + totalLen;

				if (totalLen > 0) {
					prgMsg += "= " + format((float) progressLen / (float) totalLen);
				}

				tv_download_msg.setText(prgMsg);
				tv_download_spead.setText(msg);
			}
		});

	}

	/**
	 * 测试数据
	 */
	final void setErrMsg(String errMsg) {
		if (null != testTask)
			testTask.errMsg = errMsg;
	}

	/**
	 * 测试数据
	 * 
	 * @param payStatus
	 *            支付状态
	 */
	final void setPayStatus(int payStatus) {
		if (null != testTask)
			testTask.payStatus = payStatus;
	}

	/**
	 * 设置测试状态
	 * 
	 * @param testStatus
	 *            未开始/启动/暂停/停止
	 */
	final void setTestStatus(int testStatus) {
		if (null != testTask)
			testTask.testStatus = testStatus;
	}

	/**
	 * 文本显示
	 * 
	 * @param str
	 * @param dt
	 */
	final void setTextClock(final String str, final long dt) {
		AutoTestActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shows dt, then the fixed unit text, then str.
				tv_clock.setText(dt + "小时" + str);
			}
		});
	}

	/**
	 * 文本显示
	 * 
	 * @param book
	 * @param capter
	 * @param msg
	 */
	final void setTextProgress(final BookInfo book, final CatelogInfo capter, final String msg) {
		// Only msg is displayed. It is posted to the UI thread because the worker thread calls
		// this.
		AutoTestActivity.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				tv_log.setText(msg);
			}
		});
	}

	/**
	 * 测试下载，启动
	 */
	private void testDownload() {
		// A second press while a download is running does nothing. The flag is set here, before
		// the download thread starts, and that thread clears it when the download ends.
		if (downLoadStatus == DL_STATUS.Running) {

		} else {
			downLoadStatus = DL_STATUS.Running;
			// The callback records each status and feeds setDownloadPrg, whose label is
			// "status:speed".
			download = new DownloadTask(1000, this, new File(PATH), NetConfigUtils.getBaseUrl() + "/files/pubres/apk/K101024sdk.apk",
					new DownLoadCallBack() {

						@Override
						public void downLoadIni() {
							// lastStatus is reset here and then follows each update's status.
							lastStatus = -100;
						}

						@Override
						public void downLoadUpdate(String dstfile, long downSize, long totalSize, double spead,
								int status, String errLog) {
							lastStatus = status;
							setDownloadPrg(lastStatus + ":" + spead, downSize, totalSize);
						}
					});
			// Runs downLoad off the UI thread. time_connect is the elapsed ms from before the call
			// until it returns, and the status goes back to Finish then, which allows a new
			// download.
			new Thread(new Runnable() {

				@Override
				public void run() {
					time_start = System.currentTimeMillis();
					download.downLoad();
					time_connect = (System.currentTimeMillis() - time_start);

					downLoadStatus = DL_STATUS.Finish;
				}
			}).start();
		}
	}

	/**
	 * 测试下载，取消
	 */
	private void testDownloadCancel() {
		// Cancel and restart act on the most recently created task and do nothing before the first
		// download.
		if (null != download) {
			download.cancel();
		}

	}

	/**
	 * 测试下载，重启
	 */
	private void testDownloadRestart() {
		if (null != download)
			download.restart();

	}

	/**
	 * 测试初始化
	 */
	private void testInit() {

		// Hides the stop button and the log area until a test is started.
		bt_stop.setVisibility(View.GONE);

		l_log.setVisibility(View.GONE);

		// INV marks "never started". It is only stored once a task exists.
		setTestStatus(TEST_STATUS_INV);

	}

	/**
	 * After a stop, only the screen timer is refreshed. Otherwise the worker notices PAUSE at its
	 * next checkStop, which can be up to one chapter delay later because it may be sleeping.
	 */
	final void testPause() {
		keepScreenOnAwhile();
		if (getTestStatus() != TEST_STATUS_STOP) {

			bt_stop.setVisibility(View.GONE);

			l_log.setVisibility(View.VISIBLE);

			setTestStatus(TEST_STATUS_PAUSE);
		}
	}

	final void testStart() {

		// Shows the stop button and the log, keeps the screen on with no timeout, then starts or
		// resumes the worker.
		bt_stop.setVisibility(View.VISIBLE);

		l_log.setVisibility(View.VISIBLE);
		keepScreenOn();
		mainTestImpl();
	}

	/**
	 * 测试停止
	 */
	private void testStop() {
		keepScreenOnAwhile();

		setTestStatus(TEST_STATUS_STOP);
		// The worker may be sleeping between books; woken now, it ends before a new start makes
		// a new task that it would otherwise walk on with.
		if (null != testTask)
			testTask.myThread.interrupt();

		// The views go back to the state testInit sets.
		bt_stop.setVisibility(View.GONE);

		l_log.setVisibility(View.GONE);

		// setChecked(false) fires the toggle listener, whose pause does nothing once the status is
		// STOP; testTask is then cleared.
		tbt_start_pause.setChecked(false);
		testTask = null;
	}

	@Override
	protected void initData() {
		// Each book is listed on its own line as id:name | marketStatus under a heading, and the
		// same list is later walked by the worker.
		books = BookDbUtil.getAllBooks(this);
		String bookList = "";

		for (BookInfo book : (ArrayList<BookInfo>) books) {
			bookList += "\n" + book.bookid + ":" + book.bookname + " | " + book.marketStatus;
		}
		tv_booklist.setText("测试图书列表" + bookList);
		testInit();
	}

	@Override
	protected void initView() {
		tbt_start_pause = (ToggleButton) findViewById(R.id.tbt_start_pause);
		bt_stop = (Button) findViewById(R.id.bt_stop);

		bt_download = (Button) findViewById(R.id.bt_download);
		bt_download_restart = (Button) findViewById(R.id.bt_download_restart);
		bt_download_cancel = (Button) findViewById(R.id.bt_download_cancel);

		l_log = findViewById(R.id.l_log);
		tv_booklist = (TextView) findViewById(R.id.tv_booklist);

		tv_clock = (TextView) findViewById(R.id.tv_clock);
		tv_log = (TextView) findViewById(R.id.tv_log);
		edit_div_min = (EditText) findViewById(R.id.edit_div_min);
		edit_div_sec = (EditText) findViewById(R.id.edit_div_sec);
		edit_dstnum = (EditText) findViewById(R.id.edit_dstnum);

		prg_download = (ProgressBar) findViewById(R.id.prg_download);
		tv_download_msg = (TextView) findViewById(R.id.tv_download_msg);
		tv_download_spead = (TextView) findViewById(R.id.tv_download_spead);
		// The split button is wired here rather than in setListener; its clicks also go to
		// onClick.
		View btn_split = findViewById(R.id.btn_split);
		btn_split.setOnClickListener(this);
		AkpayUtilCommon.setTitleLayout(this, "自动测试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The split button adds a comma only to non-empty text that doesn't
		// already end in one: "123" becomes "123,", while "123," and "" stay as they are.
		int id = v.getId();
		if (R.id.bt_stop == id) {
			testStop();
		} else if (R.id.bt_download == id) {
			testDownload();
		} else if (R.id.bt_download_restart == id) {
			testDownloadRestart();
		} else if (R.id.bt_download_cancel == id) {
			testDownloadCancel();
		} else if (R.id.btn_split == id) {
			String dstnum = edit_dstnum.getText().toString();

			if (!TextUtils.isEmpty(dstnum) && !dstnum.endsWith(",")) {
				edit_dstnum.append(",");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetScreenOn();
		// Inflates the layout through skinContext from the base class, not through this activity's
		// own inflater.
		View view = LayoutInflater.from(skinContext).inflate(R.layout.ac_autotest, null);
		setContentView(view);
	}

	@Override
	protected void onDestroy() {
		// The worker thread sees STOP at its next checkStop and ends. A thread paused in wait is
		// woken here to see it.
		setTestStatus(TEST_STATUS_STOP);
		if (null != testTask) {
			synchronized (testTask.myThread) {
				testTask.myThread.notify();
			}
		}
		keepScreenOnAwhile();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageStatistics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageStatistics.onResume(this);
	}

	/**
	 * 读入章间时延
	 */
	long readChapterDelay() {
		// Text that is empty or not a number falls back to 1 minute and 0 seconds. For example,
		// "2" and "30" give 150000 ms, and two empty fields give 60000 ms.
		int div_min;
		int div_sec;
		try {
			div_min = Integer.valueOf(edit_div_min.getText().toString());
		} catch (Exception e) {
			div_min = 1;
		}
		try {
			div_sec = Integer.valueOf(edit_div_sec.getText().toString());
		} catch (Exception e) {
			div_sec = 0;
		}

		// The long literals make the multiplication run in long, so large minute values don't
		// overflow int.
		return div_min * 60000L + div_sec * 1000L;

	}

	@Override
	protected void setListener() {
		bt_stop.setOnClickListener(this);
		bt_download.setOnClickListener(this);
		bt_download_restart.setOnClickListener(this);
		bt_download_cancel.setOnClickListener(this);
		// The toggle drives the test: checked starts or resumes it, unchecked pauses it.
		tbt_start_pause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Checking the toggle starts the test, or resumes it after a pause.
					// Unchecking pauses it.
					testStart();
				} else {
					testPause();
				}
			}
		});
	}

}

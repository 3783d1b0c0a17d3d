/*
 * Splash screen that shows a logo and then routes the user. The logo is a cached, downloaded
 * campaign image if now falls inside its stored time window. It reads the launching intent's URI
 * into the go* fields, then posts a delayed handler message that opens the guide, the main screen
 * or the reader. For two channels a notice dialog sets a pending flag, and runGxb queues work
 * until the user agrees. LogoPictureTask fetches settings and a new logo image in the background,
 * and ThreadCheckGeXinCid uploads a stored client id. When the reader was opened for a result,
 * onActivityResult sets needExit, and the next onResume returns the book's current chapter and
 * position to the caller and finishes.
 */
package com.tormedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormedex.AbsLoadActivity;
import com.tormedex.AppContext;
import com.tormedex.AppSettings;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.LogoPictureBean;
import com.tormedex.common.BookNavigator;
import com.tormedex.download.DownloadCallBack;
import com.tormedex.download.DownloadManager2;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.service.BookUpdateService;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.AppInfoUtils;
import com.tormedex.utils.AppInitUtils;
import com.tormedex.utils.AppVersionUtils;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.PageStatistics;
import com.tormedex.utils.StorageUtils;
import com.iss.base.exception.ServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class LogoActivity extends AbsLoadActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that instance;
     * finishThisActivity uses it to close the splash from elsewhere.
     */
    public static LogoActivity mInstance;
    private FileUtil mFileUtils;
    /**
     * Static so logoCoverSet and the download callback in LogoPictureTask reach the same view;
     * onDestroy nulls it together with mInstance.
     */
    private static ImageView imgView_imgLogo;
    /**
     * Preference keys for the start and end, in epoch milliseconds, of the cached logo image's
     * display window; only the download's onReady callback writes them, and both read as -1 when
     * unset.
     */
    private static final String SP_LOGO_TIME_START = "sp.logo.time.start";
    private static final String SP_LOGO_TIME_END = "sp.logo.time.end";
    private static TextView copyRight;

    protected static final int MESSAGE_LOGO_PICTURE = 0x01;

    private LogoPictureTask logoPictureTask;

    // 数据
    String goBookId = null;

    String goChapterId = null;
    /**
     * -1 means no position; only an openbook URI with a chapterId and a numeric pos sets anything
     * else.
     */
    long goChapterPos = -1;
    /**
     * 要去向哪儿 -1: 不需要特定去向 1: 去阅读页 2: 去阅读页 3: 去详情页
     */
    int goWhere = -1;
    /**
     * True only for an openbook URI whose callFrom is "lstore"; it makes the handler open the
     * reader directly instead of MainActivity.
     */
    boolean goWithoutShelf = false;

    /**
     * Preference key read in onResume; its default of false sends a first launch to GuideActivity.
     */
    private final static String IS_APP_INITIALIZED = "isAppInitialized";
    private View dialogView;
    private CheckBox cBox;
    private AlertDialog dialog;

    /**
     * callFrom is echoed back in the result intent; needExit is set once the reader opened with
     * REQ_READER_SMART returns.
     */
    private String callFrom = null;
    private boolean needExit = false;
    private final static int REQ_READER_SMART = 0x03F3;

    /**
     * Runnables held back while the notice is pending; null when nothing is queued.
     */
    List gxbRunList = null;

    final int HDL_WHAT_MAIN = 1;
    /** 闪屏停留的时间 (ms) */
    private static final long SPLASH_TIME = 2000;
    final int HDL_WHAT_GUIDE = 2;

    /**
     * Receives the single delayed message posted from onResume and starts the next screen; this
     * activity itself stays open.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (HDL_WHAT_GUIDE == msg.what) {
                startActivity(new Intent(LogoActivity.this, GuideActivity.class));
            } else if (HDL_WHAT_MAIN == msg.what) {
                // Opening with a request code makes the reader's return arrive in
                // onActivityResult, which turns the next onResume into the return path.
                if (goWithoutShelf) {
                    // 书城外的调用方（lstore）：不经书架直接打开阅读器，读完把位置交回调用方
                    BookNavigator.openBook(LogoActivity.this, goWhere, REQ_READER_SMART, goBookId, goChapterId, goChapterPos);
                } else {
                    // The go* values are passed unchanged, so -1 and null reach MainActivity when
                    // the URI named no target.
                    Intent intent = new Intent(LogoActivity.this, MainActivity.class);
                    intent.putExtra("goWhere", goWhere);
                    intent.putExtra("goBookId", goBookId);
                    intent.putExtra("goChapterId", goChapterId);
                    intent.putExtra("goChapterPos", goChapterPos);
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    protected void setListener() {
    }


    /**
     * Cannot be dismissed by back or outside touch; "退出" finishes the screen, and the agree button
     * clears the pending flag and runs the work queued behind it.
     */
    private AlertDialog createDialog() {
        // The positive button is the exit choice and the negative button is agreement;
        // setCancelable(false) leaves these two buttons as the only way out.
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name) + "需要使用以下权限")
                .setMessage("读取您的位置信息\n发送短信用于完成登录\n访问移动网络用于如进行必要的联网检查\n非WIFI状态下消耗您部分流量，流量费用将由运营商进行收取")
                .setView(dialogView).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("同意并继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared before the queue runs, so a runnable that calls
                        // runGxb runs at once rather than being queued again.
                        AppConfigManager.getInstance(LogoActivity.this).setGxbPending(false);
                        // The list is detached before iterating, so nothing added during the loop
                        // changes the list being walked.
                        List queued = gxbRunList;
                        gxbRunList = null;
                        for (int i = 0; queued != null && i < queued.size(); i++) {
                            ((Runnable) queued.get(i)).run();
                        }
                    }
                }).setCancelable(false).create();
        return dialog;
    }

    public static void finishThisActivity() {
        // The isFinishing check keeps a second call from finishing an activity that is already
        // closing.
        if (mInstance != null && !mInstance.isFinishing()) {
            mInstance.finish();
        }
    }

    /**
     * 返回文件名，不带后缀
     *
     * @param filename 文件路径
     * @return name 文件名
     */
    public static String getFileNameNoEx(String filename) {
        // Cuts at the last dot. "novel.txt" gives "novel" and "a.b.txt" gives "a.b"; a name
        // without a dot, an empty string or null is returned unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    private String getLogoName() {
        // One cached image per channel: channel X gives the file name "X.cover".
        return (ChannelUtils.getChannel(this)) + ".cover";
    }

    private String getLogoPath() {
        // logoCoverSet and getLogoImage join this directory and getLogoName the same way, so the
        // reader and the writer use the same file.
        return StorageUtils.getSdcardPath() + "/.ishugui/cover/";
    }

    private void gxbShowTips() {
        String channel = ChannelUtils.getChannel(LogoActivity.this);
        boolean gxbChecked = AppConfigManager.getInstance(LogoActivity.this).getBoolean("gxbIsCheck", true);
        boolean gxbIsEnabled = AppConfigManager.getInstance(LogoActivity.this).isGxbPending();
        // Only the two listed channels can show the notice. With gxbIsCheck at its default of
        // true, it appears only when the pending flag is already set, for example after a launch
        // where the user never agreed.
        boolean isShowTip = ("K999999".equals(channel) || "K101027".equals(channel)) && (!gxbChecked || gxbIsEnabled);
        // Writing the decision back as the pending flag makes runGxb queue work exactly while the
        // dialog is up; for every other channel this clears the flag.
        AppConfigManager.getInstance(LogoActivity.this).setGxbPending(isShowTip);
        //非个信的包不弹出引导框
        if (isShowTip) {
            // The checkbox starts from the stored gxbIsCheck and saves every change at once;
            // leaving it unticked makes the next launch show the notice again.
            dialogView = LayoutInflater.from(this).inflate(R.layout.a_dialog_messagenomore, null);
            cBox = (CheckBox) dialogView.findViewById(R.id.check);
            cBox.setChecked(gxbChecked);
            cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppConfigManager.getInstance(LogoActivity.this).setBoolean("gxbIsCheck", isChecked);
                }
            });
            // This runs in onCreate before the runGxb calls below, so the pending flag is settled
            // before any work is queued or run.
            createDialog().show();
        }
    }

    private void initByUri(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    String scheme = uri.getScheme();
                    String host = uri.getHost();
                    String uriString = uri.toString();
                    String path = uri.getPath();
                    String encodePath = uri.getEncodedPath();
                    goWithoutShelf = false;

                    if ("books".equals(scheme) && !TextUtils.isEmpty(host)) {
                        goBookId = host;
                        goWhere = 2;
                    } else if (("openbook").equals(scheme) && !TextUtils.isEmpty(host)) {
                        // callFrom, bookId and chapterId come from the query; a missing parameter
                        // leaves the field null.
                        callFrom = uri.getQueryParameter("callFrom");
                        goBookId = uri.getQueryParameter("bookId");
                        goChapterId = uri.getQueryParameter("chapterId");
                        // pos is read only together with a chapterId. A missing pos makes
                        // Long.parseLong(null) throw, so it falls back to -1, as does a
                        // non-numeric value. For ...?bookId=12&chapterId=5&pos=300 the result is
                        // 300.
                        if (!TextUtils.isEmpty(goChapterId)) {
                            String posStr = uri.getQueryParameter("pos");
                            try {
                                goChapterPos = Long.parseLong(posStr);
                            } catch (Exception e) {
                                goChapterPos = -1;
                            }
                        } else {
                            goChapterPos = -1;
                        }
                        if ("lstore".equalsIgnoreCase(callFrom)) {
                            goWithoutShelf = true;
                        }

                        // Any host other than action.bookdetail, including an unknown one, goes to
                        // the reader (2).
                        if ("action.reader".equalsIgnoreCase(host)) { //默认不写也是reader
                            goWhere = 2;
                        } else if ("action.bookdetail".equalsIgnoreCase(host)) {
                            goWhere = 3;
                        } else {
                            goWhere = 2;
                        }
                    } else {//直接处理file协议中的path
                        File bookFile = new File(uriString);
                        File pathFile = new File(path);
                        if (!bookFile.exists()) {
                            if (pathFile.exists()) {
                                bookFile = pathFile;
                            } else {
                                bookFile = new File(encodePath);
                            }
                        }

                        // If no candidate exists, the go* fields keep the values they already had.
                        if (bookFile != null && bookFile.exists()) {
                            // The file path is the book id, so opening the same file again finds
                            // the existing row instead of inserting a duplicate. Chapters of a
                            // local book are keyed by their byte offset: the first starts at "0".
                            String bookid = bookFile.getPath();
                            BookInfo info = BookDbUtil.getBookInfo(LogoActivity.this, bookid);
                            // A new file gets a book row with one catalog entry "0" that points at
                            // the whole file.
                            if (info == null) {
                                info = new BookInfo();
                                info.bookid = bookid;
                                info.time = System.currentTimeMillis() + "";
                                info.bookfrom = 2;
                                info.bookname = getFileNameNoEx(bookFile.getName());
                                info.coverurl = "drawable://2130837508";
                                info.format = 2;
                                info.isdefautbook = 1;
                                info.isAddBook = 2;
                                info.currentCatelogId = "0";
                                BookDbUtil.insertBook(this, info);

                                CatelogInfo catelog = new CatelogInfo(bookid, "0");
                                catelog.path = bookid;
                                catelog.catelogname = "";
                                catelog.isdownload = "0";

                                BookDbUtil.insertCatelog(this, catelog);
                            }
                            goBookId = bookid;
                            // Local files always open in the reader with goWhere 1.
                            goWhere = 1;
                        }
                    }
                } catch (Exception e) {
                    // Any failure is only logged, so the go* fields may be partly updated.
                    LogUtil.logException(e);
                }
            }
        }
    }

    /**
     * Shows the cached image only when now falls strictly between the stored start and end. With
     * start 1000, end 5000 and now 3000 it is shown. Before any download both values are -1, so
     * the default logo stays. It then starts the network refresh.
     */
    final void logoCoverSet() {
        long startL = AppConfigManager.getInstance(LogoActivity.this).getLong(SP_LOGO_TIME_START, -1L);
        long endL = AppConfigManager.getInstance(LogoActivity.this).getLong(SP_LOGO_TIME_END, -1L);
        long nowL = System.currentTimeMillis();
        if (nowL > startL && nowL < endL && StorageUtils.hasExternalStorage()) {
            String logoPath = getLogoName();
            String imgPath = getLogoPath() + logoPath;
            File logoFile = new File(imgPath);
            if (logoFile.exists()) {
                Bitmap pictureBm = BitmapFactory.decodeFile(logoFile.getAbsolutePath());
                if (pictureBm != null) {
                    imgView_imgLogo.setImageBitmap(pictureBm);
                    // actionString is stored next to the time window in onReady, so it belongs to
                    // the image now on disk.
                    String actionString = AppConfigManager.getInstance(LogoActivity.this).getString("actionString");
                    if (!TextUtils.isEmpty(actionString)) {
                        try {
                            final JSONObject ac = new JSONObject(actionString);
                            final String type = ac.optString("type");
                            if (!TextUtils.isEmpty(type)) {
                                imgView_imgLogo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }
        // 联网处理
        if (NetworkUtils.isNetworkAvailable(LogoActivity.this)) {
            // Cancelling the previous task keeps a repeated call from leaving two fetches running.
            if (logoPictureTask != null) {
                logoPictureTask.cancel(true);
            }
            logoPictureTask = new LogoPictureTask(LogoActivity.this, false, false);
            logoPictureTask.executeNew();
            // The client-id upload starts only when the network is available at this moment.
            new ThreadCheckGeXinCid(LogoActivity.this).start();
        }
    }

    /**
     * While the pending flag is set, work is queued in gxbRunList instead of run; the notice
     * dialog's agree button runs the queue. A null runnable is ignored.
     */
    private void runGxb(Runnable run) {
        if (run == null) {
            return;
        }
        // The flag is read on every call, so work submitted after the user agrees runs at once.
        if (AppConfigManager.getInstance(LogoActivity.this).isGxbPending()) {
            if (gxbRunList == null) {
                gxbRunList = new ArrayList();
            }
            gxbRunList.add(run);
        } else {
            run.run();
        }
    }

    /**
     * Not calling super means the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initData() {
        // The app context's FileUtil is reused; the directory and marker file are created only
        // when external storage is present.
        mFileUtils = ((AppContext) getApplicationContext()).fileUtil;
        boolean hasStorage = StorageUtils.hasExternalStorage();
        if (hasStorage) {
            mFileUtils.createDir(".ishugui/");
            mFileUtils.createFile(".ishugui/empty.system");

            runGxb(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    protected void initView() {
        imgView_imgLogo = (ImageView) findViewById(R.id.imageview_imgLogo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reader's request code sets the flag. onActivityResult comes before onResume, so
        // the following onResume takes the return path.
        if (REQ_READER_SMART == requestCode) {
            needExit = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String serverMode = AppConfigManager.getInstance(getApplicationContext()).getServerMode();
        // Any server mode other than "sys" starts this thread.
        if (!"sys".equals(serverMode)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }

        AppInfoUtils.init(this);
        AppConfigManager.getInstance(this).setAppStarted(false);

        AppSettings.initDebugMode();
        AppConfigManager.getInstance(this).setReleaseMode(true);
        AppConfigManager.getInstance(this).setDebugDialogHidden(true);
        LogUtil.logError("Android Project BuildConfig.DEBUG = false");
        gxbShowTips();

        BookUpdateService.setUpdateFlag(0);
        //appinit
        AppInitUtils.init(this);

        String channelID = ChannelUtils.getChannel(this);
        // The check uses indexOf, so it matches when the channel id occurs anywhere within that
        // literal. Storing false makes onFinishService call initBookData.
        if (!TextUtils.isEmpty(channelID) && "K101227".indexOf(channelID) >= 0) {//这些渠道不初始化数据
            AppConfigManager.getInstance(this).setBoolean("is.book.init", false);
        }

        // mInstance is assigned before the layout is set, so finishThisActivity can reach this
        // instance from here on.
        mInstance = this;
        // Inflating through skinContext takes the layout from the skin's resources.
        setContentView(LayoutInflater.from(skinContext).inflate(R.layout.ac_logo, null));

        copyRight = (TextView) findViewById(R.id.copyright);
        copyRight.setText("Copyright(©) 2016 " + AppInfoUtils.getCopyrightName(LogoActivity.this) + " | V" + AppVersionUtils.getVersionName(LogoActivity.this));

        // Logo display and network refresh go through runGxb, so while the notice is up they wait
        // for agreement.
        runGxb(new Runnable() {
            @Override
            public void run() {
                logoCoverSet();
            }
        });
    }

    /**
     * Book data is initialised unless is.book.init is true. With a network, a delayed
     * closeWholeOff call and a pay check are started. The shelf update runs in every case, and any
     * exception is logged.
     */
    @Override
    public void onFinishService() {
        super.onFinishService();
        try {
            Context appContext = this.getApplicationContext();
            if (!AppConfigManager.getInstance(LogoActivity.this).getBoolean("is.book.init", false)) {
                mService.initBookData();
            }
            if (NetworkUtils.isNetworkAvailable(this)) {
                Long delayMill = UtilDzpay.getDefault(appContext).confGetLong(appContext, "contants_value_ex",
                        "delay_chackpay_loading");
                // The delay comes from pay configuration; when the key yields null it falls back
                // to 12000 ms.
                if (delayMill == null) {
                    delayMill = 12000L;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exceptions from the delayed call are discarded.
                            UtilDzpay.getDefault(LogoActivity.this).closeWholeOff(LogoActivity.this, false);
                        } catch (Exception e) {
                        }
                    }
                }, delayMill);
                mService.startPayCheck();
            }
            //全网更新
            mService.updateBooks(null, false, BookShelfHelper.getUpdateType(mService));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }


    /**
     * Fetches logo and server settings off the main thread; onPostExecute applies them on the main
     * thread and may start the image download.
     */
    class LogoPictureTask extends NetAsyncTask<Void, Long, LogoPictureBean> {

        public LogoPictureTask(Activity activity, boolean isShowDialog, boolean isShowToast) {
            super(activity, isShowDialog, isShowToast);
        }

        @Override
        protected LogoPictureBean doInBackground(Void... param) {
            LogoPictureBean bean = null;
            try {
                // Any exception leaves the result null, which onPostExecute skips; a
                // ServerException is also passed to BookNavigator.onServerException.
                bean = NetApi.getInstance(LogoActivity.this).getLogoPicture(LogoActivity.this);
            } catch (ServerException serverException) {
                BookNavigator.onServerException(LogoActivity.this);
                LogUtil.logException(serverException);
            } catch (JSONException e) {
                LogUtil.logException(e);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            return bean;
        }

        private void getLogoImage(final long startTime, final long endTime, String url, final String action) {
            long startL = AppConfigManager.getInstance(LogoActivity.this).getLong(SP_LOGO_TIME_START, -1L);
            long EndL = AppConfigManager.getInstance(LogoActivity.this).getLong(SP_LOGO_TIME_END, -1L);
            String logoPath = getLogoName();
            String imgPath = getLogoPath() + logoPath;
            File logoFile = new File(imgPath);
            // Downloads only when the window differs from the stored one or the file is missing.
            // The same window with the file present does nothing.
            if (startTime != startL || endTime != EndL || !logoFile.exists()) {
                long nowL = System.currentTimeMillis();
                // The new window must already be open and the card writable; a window that has
                // ended or not yet begun is not downloaded.
                if (nowL > startTime && nowL < endTime && StorageUtils.isSdcardWritable()) {
                    boolean pathEx = FileUtil.fileExists(imgPath);
                    if (pathEx) {
                        // The old file is deleted first so the download writes a fresh file.
                        FileUtil.deletePath(imgPath);
                    }
                    DownloadManager2.getInstance().download(LogoActivity.this, false, url, imgPath, new DownloadCallBack() {
                        @Override
                        public boolean onErrorCode(int progerss, String clientutl) {
                            return true;
                        }

                        @Override
                        public boolean onProgress(int progerss, String clientutl, String contentLength) {
                            return true;
                        }

                        @Override
                        public boolean onReady(String clientutl) {
                            // The window and action are stored only here, after the image is
                            // ready. A failed download leaves the old window in place, so the next
                            // launch tries again.
                            imgView_imgLogo.setImageBitmap(BitmapFactory.decodeFile(getLogoPath() + getLogoName()));
                            AppConfigManager.getInstance(LogoActivity.this).setLong(SP_LOGO_TIME_START, startTime);
                            AppConfigManager.getInstance(LogoActivity.this).setLong(SP_LOGO_TIME_END, endTime);
                            AppConfigManager.getInstance(LogoActivity.this).setString("actionString", action);
                            return true;
                        }

                        @Override
                        public boolean onPause(String markcode, boolean split) {
                            return true;
                        }

                        @Override
                        public boolean onFaild(int errorcode, String msg) {
                            return true;
                        }
                    });
                }
            }
        }

        @Override
        protected void onPostExecute(LogoPictureBean result) {
            // Only status "0" is applied; a null result or any other status goes straight to
            // super.
            if (result != null && result.publicBean != null && !TextUtils.isEmpty(result.publicBean.getStatus())
                    && ("0".equals(result.publicBean.getStatus()))) {
                try {
                    AppConfigManager appManager = AppConfigManager.getInstance(activity);
                    String availableIp = result.severIp;
                    // The server IP is stored and also applied to the network configuration.
                    if (availableIp != null) {
                        appManager.setString("available_ip", availableIp);
                        NetConfigUtils.setServerIp(activity, availableIp);
                    }

                    StringBuilder builder = new StringBuilder();
                    builder.append(result.appPayWay);

                    LogUtil.logInfoFormat("103接口返回内容,支付方式:appPayWay=%s", builder.toString());
                    appManager.setPayWay(result.appPayWay);

                    String currentUserId = appManager.getUserId();
                    // The server's userId is taken only when none is stored yet.
                    if (TextUtils.isEmpty(currentUserId)) {
                        appManager.setUserId(result.userId, NetConfigUtils.getToken());
                    }
                    // The download needs all three values. A non-numeric time throws
                    // NumberFormatException, which is logged after the IP, pay way and user id
                    // were already saved.
                    if (!TextUtils.isEmpty(result.beginTime) && !TextUtils.isEmpty(result.endTime) && !TextUtils.isEmpty(result.url)) {
                        getLogoImage(Long.parseLong(result.beginTime), Long.parseLong(result.endTime), result.url, result.action);
                    }

                } catch (NumberFormatException e) {
                    LogUtil.logException(e);
                }
            }
            super.onPostExecute(result);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 静态字段只留给还开着的这一屏
        if (mInstance == this) {
            mInstance = null;
            imgView_imgLogo = null;
            copyRight = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageStatistics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Return path after the reader: report where the reader left the book, then close.
        if(needExit){
            Intent intent = new Intent();
            if(!TextUtils.isEmpty(callFrom)){
                intent.putExtra("callFrom", callFrom);
            }

            if (!TextUtils.isEmpty(goBookId)) {
                BookInfo bookInfo = BookDbUtil.getBookInfo(this, goBookId);
                if(bookInfo != null){
                    // ChapterId and pos are added only when the current catalog entry exists and
                    // isAvailable; bookId is added whenever the book row exists.
                    CatelogInfo currentCatelog = BookDbUtil.getCatelog(this,
                            bookInfo.bookid, bookInfo.currentCatelogId);
                    if (currentCatelog != null && currentCatelog.isAvailable()) {
                        intent.putExtra("ChapterId", bookInfo.currentCatelogId);
                        intent.putExtra("pos", currentCatelog.currentPos);
                    }
                    intent.putExtra("bookId", goBookId);
                }
            }
            // RESULT_OK is sent even when no book was found, in which case the intent carries at
            // most callFrom.
            setResult(Activity.RESULT_OK, intent);

            finish();
        } else {
            // Runs again on every resume, including the return from GuideActivity, so the URI is
            // parsed and navigation is scheduled again.
            initByUri(getIntent());
            runGxb(new Runnable() {
                @Override
                public void run() {
                    // 首次启动（引导页还没走完）去引导页，否则去书架；从引导页回来时再走一次
                    mHandler.removeMessages(HDL_WHAT_GUIDE);
                    // Removing both codes first leaves exactly one pending navigation when
                    // onResume repeats within the delay.
                    mHandler.removeMessages(HDL_WHAT_MAIN);
                    boolean initialized = AppConfigManager.getInstance(LogoActivity.this).getBoolean(IS_APP_INITIALIZED, false);
                    // For example, when initialized is true, MainActivity or the reader opens 2000
                    // ms after this resume.
                    mHandler.sendEmptyMessageDelayed(initialized ? HDL_WHAT_MAIN : HDL_WHAT_GUIDE, SPLASH_TIME);
                }
            });
        }
        PageStatistics.onResume(this);
    }

    /**
     * Holds only the application context, so the thread keeps no reference to this activity while
     * it sleeps.
     */
    private class ThreadCheckGeXinCid extends Thread {
        Context mContext = null;

        public ThreadCheckGeXinCid(Context context) {
            if (context != null) {
                mContext = context.getApplicationContext();
            }
        }

        @Override
        public void run() {
            try {
                String flag = AppConfigManager.getInstance(mContext).getString("gexin.client.id.upflag");
                // Uploads only while the flag is "ready" and a client id is stored; after a
                // success the flag is "ok" and later launches return here.
                if (!"ready".equals(flag)) {
                    return;
                }
                String clientId = AppConfigManager.getInstance(mContext).getString("gexin.client.id");
                if (TextUtils.isEmpty(clientId)) {
                    return;
                }
                // Up to three attempts, 10 minutes apart; status "0" or "5016" marks success and
                // stops the loop. The sleep also follows the third failed attempt.
                for (int i = 0; i < 3; i++) {
                    GeXinResBeanInfo geXinResBeanInfo = NetApi.getInstance(mContext).uploadGeXinClientId(clientId);
                    String ret = "unKnown";
                    try {
                        // A null response or a missing public bean throws here, which leaves ret
                        // as "unKnown" and counts as a failed attempt.
                        ret = geXinResBeanInfo.getPublicBean().getStatus();
                    } catch (Exception e) {
                        LogUtil.logException(e);
                    }
                    LogUtil.logInfo("GexinSdkDemo: " + "Got ClientID::" + clientId + " status=" + ret);
                    if ("0".equals(ret) || "5016".equals(ret)) {
                        AppConfigManager.getInstance(mContext).setString("gexin.client.id.upflag", "ok");
                        break;
                    }
                    try {
                        Thread.sleep(10 * 60 * 1000);
                    } catch (InterruptedException e) {
                        LogUtil.logException(e);
                    }
                }

            } catch (Exception e) {
                LogUtil.logException(e);
            }
            // The thread was created without a Runnable, so Thread.run does nothing here.
            super.run();
        }
    }
}

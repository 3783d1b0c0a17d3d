/*
 * Coordinates chapter loading, chapter purchase and chapter-file download for the reader as a
 * bound service. Load requests are keyed by the chapter key: chapterCallbacks holds the callbacks
 * waiting on a chapter and wholeTasks holds the batch task for it, and the runnables handed to the
 * six-thread pool report back through those maps and loadListener. Purchases build a parameter map
 * and go either to the UtilDzpay client (single chapter, ten or twenty chapters, whole book) or,
 * when the book's payWay is 2, to the UtilRecharge client, and results come back through
 * saveChapterResult, which writes the chapter file and catalog rows. Downloads fetch chapter files
 * through DownloadTask, and the scan methods then register each file, sending undersized ones back
 * through purchase. onCreate must run before any load call, because it creates the maps, the pool
 * and the static instance that LoadCallback dereferences.
 */
package com.tormedex.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.tormedex.AppContext;
import com.tormedex.AppSettings;
import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.LoadWholeORChaptersTaskInfo;
import com.tormedex.download.DownloadTask;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.net.NetLogUtils;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.recharge.RechargeObserver;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.AppVersionUtils;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.ChannelUtils;
import com.tormedex.utils.FileUtil;
import com.tormedex.utils.IntroFormatter;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.NetworkUtils;
import com.tormedex.utils.PageStatistics;
import com.tormedex.utils.PayInitHelper;
import com.tormedex.utils.SvnVersionInfo;
import com.tormedex.utils.TextFileUtils;
import com.tormedex.utils.TimeUtils;
import com.dzpay.bean.Action;
import com.dzpay.recharge.api.UtilRecharge;
import com.dzpay.recharge.bean.RechargeAction;
import com.dzpay.recharge.bean.RechargeMsgResult;
import com.iss.net.http.RequestException;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 准备数据 对数据相关的操作 加载书籍 下载书籍
 * 
 */
public class PerpareDataService extends Service {
    /**
     * Set in onCreate; LoadCallback's final do* methods call through it, so they throw until the
     * service has been created.
     */
    public static PerpareDataService instance;
    /**
     * Created in onCreate and returned unchanged by every onBind.
     */
    public Binder binder;
    /**
     * 书籍本地存放路径
     */
    public final String bookDirectory = Environment.getExternalStorageDirectory()
            + File.separator + ".ishugui/books/";
    
    /**
     * Maps a chapter key to an ArrayList of LoadCallback; an existing key means a load for that
     * chapter is already running, and later requests only append to its list. getAllCallbacks
     * looks entries up with bookid + "_" + catelogid, so it finds them only when getKey produces
     * that same form.
     */
    HashMap chapterCallbacks;
    /**
     * Maps a chapter key to its LoadWholeORChaptersTaskInfo; loadWholeBook and loadChapter use the
     * key's presence to refuse or reuse work, and removeWholeTask and cancelAllWholeTasks clear
     * it.
     */
    HashMap wholeTasks;
    /**
     * Used as a set of download URLs (values are always ""); a preload URL is added before
     * downloadChaptersFile and removed in its finally block, so a second preload of the same URL
     * is skipped meanwhile.
     */
    HashMap<String, String> preloadingPaths; // 预加载中的下载地址

    ArrayList pendingTasks;
    /**
     * Created in onCreate and handed out by getExtraCache.
     */
    HashMap extraCache;
    
    /**
     * Passed to every whole-book and chapter-task runnable, and also receives the "already
     * loading" error for duplicate whole-book requests.
     */
    public WholeTaskListener loadListener = new WholeTaskHandler(this);
    /**
     * Created with six threads in onCreate; it runs load runnables, pay checks, chapter checks,
     * update checks and download error reports.
     */
    ExecutorService taskExecutor;

    /**
     * Static two-thread pool shared by every reportErrorLog call; reportErrorLog recreates it if
     * it is null.
     */
    static ExecutorService logExecutor = Executors.newFixedThreadPool(2);
    /**
     * A single thread, so LimitBookCheckRunnable jobs from checkPayChapter run one at a time in
     * submission order.
     */
    final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();

    /**
     * Subclasses override the empty hooks; the final do* methods call a hook and then drop the
     * chapter's whole callback list from the service.
     */
    public static class LoadCallback {
        public static final int GO_BOOKSHELF = 1;

        public static final int GO_READER = 2;

        /**
         * GO_BOOKSHELF (1) or GO_READER (2); filterCallbacks returns level-2 callbacks when any
         * exist and level-1 ones otherwise, so other values are never selected.
         */
        public int mLevel;

        /**
         * Set only by the service constructor; the Activity constructor leaves it null.
         */
        public PerpareDataService mPrepareDataService;

        /**
         * Set only by the Activity constructor; getActivity reads it, so callbacks built with the
         * service constructor yield null there.
         */
        public Activity mActivity;

        public LoadCallback(int level, Activity act) {
            mLevel = level;
            mActivity = act;
        }

        public LoadCallback(int level, PerpareDataService service) {
            mLevel = level;
            mPrepareDataService = service;
        }

        /**
         * 加载开始
         */
        public void onStart() {

        }

        /**
         * 加载完成
         */
        public void onFinish() {

        }

        /**
         * 章节加载完成
         * @param chapter CatelogInfo
         */
        public void onFinishForLoadChapters(CatelogInfo chapter) {

        }

        /**
         * 加载失败
         * @param msg 消息
         * @param istobepaid 是否为待付费
         */
        public void onLoadFail(String msg, boolean istobepaid) {

        }

        /**
         * 显示对话框
         */
        public void doShowDialog() {

        }

        /**
         * 显示对话框
         * @param timer int
         * @param msg 消息
         */
        public void doShowDialog(int timer, CharSequence msg) {

        }

        /**
         * 显示对话框
         * @param msg 消息
         */
        public void doShowDialog(CharSequence msg) {

        }

        /**
         * 对话框消失
         */
        public void doDissMissDialog() {

        }

        /**
         * removeChapterCallback drops the full list for the chapter's key, so every other callback
         * waiting on the same chapter is removed as well, not only this one.
         */
        public final void doFinish(CatelogInfo chapter) {
            onFinish();
            instance.removeChapterCallback(chapter);
        }

        /**
         * The hook gets the chapter that was actually loaded, while removal uses keyChapter, the
         * chapter the callback list was registered under; passing the wrong one would leave a
         * stale list that makes later requests only append.
         */
        public final void doFinishForLoadChapters(CatelogInfo keyChapter, CatelogInfo chapter) {
            onFinishForLoadChapters(chapter);
            instance.removeChapterCallback(keyChapter);
        }

        /**
         * bookId is null when chapter is null; isPaymentError then checks only the extra map, and
         * its result becomes the istobepaid flag passed to onLoadFail.
         */
        public final void doLoadFail(String msg, CatelogInfo chapter, Map extra) {
            String bookId = chapter == null ? null : chapter.bookid;
            boolean istobepaid = isPaymentError(instance, bookId, extra);
            onLoadFail(msg, istobepaid);
            instance.removeChapterCallback(chapter);
        }

    }

    /**
     * handlePayResult checks for this type and calls onAfterNum with the purchased count in place
     * of onComplete.
     */
    static class PayCallbackAdapter implements PayCallback {

        @Override
        public void onComplete() {

        }

        @Override
        public void onError(Map extra, String errormsg) {

        }

        public void onAfterNum(int afterNum) {

        }

    }

    /**
     * Pay outcome contract: onComplete after a stored success, onError with the extra map (null in
     * every call here) and a message from getErrorMessage.
     */
    interface PayCallback {

        void onComplete();

        void onError(Map extra, String errormsg);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishing the instance first lets LoadCallback reach the service as soon as creation
        // starts.
        instance = this;
        binder = new PerpareDataService.LocalBinder();
        // The pool lives for the whole service; onDestroy does nothing with it.
        taskExecutor = Executors.newFixedThreadPool(6);
        // The maps have no initializers, so on a first onCreate each of these checks creates a
        // fresh, empty container.
        if (chapterCallbacks == null)
            chapterCallbacks = new HashMap();
        if (wholeTasks == null)
            wholeTasks = new HashMap();
        if (extraCache == null) {
            extraCache = new HashMap();
        }
        if (pendingTasks == null) {
            pendingTasks = new ArrayList();
        }
        if (preloadingPaths == null) {
            preloadingPaths = new HashMap();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * In-process clients cast the IBinder from onBind to this type and call getService to reach
     * the running instance.
     */
    public class LocalBinder extends Binder {
        public PerpareDataService getService() {
            return PerpareDataService.this;
        }
    }

    /**
     * 
     * 加载整本书籍
     * @param book
     *            书籍
     * @param chapter
     *            书籍中的某个章节
     */
    public void loadWholeBook(BookInfo book, CatelogInfo chapter) {
        // A whole-book load for a chapter key already in wholeTasks starts no second runnable; the
        // caller hears about it through loadListener.onDloadError with the existing task.
        if (!wholeTasks.containsKey(chapter.getKey())) {
            LoadWholeORChaptersTaskInfo wholeTask = new LoadWholeORChaptersTaskInfo(book, chapter);
            // The task is registered before the runnable is queued, so a repeat call made while
            // the runnable is still waiting is already refused.
            wholeTasks.put(chapter.getKey(), wholeTask);
            taskExecutor.execute(new WholeBookLoadRunnable(this, book, chapter, wholeTask, loadListener));
        } else {
            LoadWholeORChaptersTaskInfo wholeTask = (LoadWholeORChaptersTaskInfo) wholeTasks.get(chapter.getKey());
            loadListener.onDloadError("亲,已经再为您努力加载中,请稍后...", wholeTask);
        }
    }

    /**
     * 
     * 加载章节，并将回调加入该章节的回调列表
     * @param book
     *            书籍
     * @param chapter
     *            书籍中的某个章节
     * @param count
     *            从该章起加载的章数
     * @param isBookdownload
     *            isBookdownload
     * @param background
     *            是否后台加载
     * @param loadTask
     *            加载任务参数
     * @param loadChapterCallback
     *            加载章节回调
     */
    public void loadChapter(BookInfo book, CatelogInfo chapter, int count,
            boolean isBookdownload, boolean background, ChapterLoadTask loadTask,
            LoadCallback loadChapterCallback) {
        // A chapter key already in chapterCallbacks only gets this callback appended (the else
        // branch), so one running load serves every caller for that chapter.
        if (!chapterCallbacks.containsKey(chapter.getKey())) {
            // For a book with bookstatus 1 that already has a whole task, the request fails at
            // once and no chapter task is queued.
            if (book.bookstatus == 1 && wholeTasks.containsKey(chapter.getKey())) {
                loadChapterCallback.doLoadFail("书籍正在努力为您加载中,请稍后...", chapter, null);
            } else {
                // An existing whole task for the key is reused as the runnable's task, so progress
                // stays on one LoadWholeORChaptersTaskInfo.
                if (wholeTasks.containsKey(chapter.getKey())) {
                    LoadWholeORChaptersTaskInfo wholetask = (LoadWholeORChaptersTaskInfo) wholeTasks.get(chapter.getKey());
                    ArrayList chapCallbacks = new ArrayList();
                    chapCallbacks.add(loadChapterCallback);
                    chapterCallbacks.put(chapter.getKey(), chapCallbacks);
                    taskExecutor.execute(new ChapterTaskLoadRunnable(this, book, chapter,
                            count, background, wholetask, loadTask, loadListener));
                } else {
                    // With no whole task yet, one is created and registered before the chapter
                    // runnable starts, so a later loadWholeBook for the same key is refused.
                    LoadWholeORChaptersTaskInfo wholetask = new LoadWholeORChaptersTaskInfo(
                            book, chapter);
                    wholeTasks.put(chapter.getKey(), wholetask);
                    ArrayList chapCallbacks = new ArrayList();
                    chapCallbacks.add(loadChapterCallback);
                    chapterCallbacks.put(chapter.getKey(), chapCallbacks);
                    taskExecutor.execute(new ChapterTaskLoadRunnable(this, book, chapter,
                            count, background, wholetask, loadTask, loadListener));
                }
            }
        } else {
            // Callbacks appended here get no onStart call, unlike the joining path in
            // startChapterLoad.
            ArrayList<LoadCallback> chapCallbacks = (ArrayList<LoadCallback>) chapterCallbacks.get(chapter.getKey());
            chapCallbacks.add(loadChapterCallback);
        }
    }

    /**
     * 
     * 开始检查任务列表
     */
    public void startLoadThread() {
        // Runs on its own new thread rather than on taskExecutor, so it never waits behind queued
        // loads.
        new Thread(new ChapterCheckRunnable(this)).start();
    }

    public void checkWholeBookPay(BookInfo book, final CatelogInfo chapter,
            final Activity activity) {
        
        // The check runs only while wholeTasks is empty; with any whole task registered, the
        // request is dropped with no callback.
        if (!hasWholeTask()) {
            taskExecutor.execute(new WholeBookPayCheckRunnable(this, book, chapter, activity));
        }
    }

    /**
     * 加载章节
     * 
     * @param book book
     * @param chapter chapter
     * @param task task
     * @param loadCallback loadCallback
     */
    public void startChapterLoad(BookInfo book, CatelogInfo chapter, ChapterLoadTask task, LoadCallback loadCallback) {
        // chapter must not be null: the log text tolerates null, but getKey below is called on it.
        NetLogUtils.log("load start, bookId=" + (book != null ? book.bookid : "empty")
                + " chapterId=" + (chapter != null ? chapter.catelogid : "empty")
                + " chapterName=" + (chapter != null ? chapter.catelogname : "empty"));
        // The first request for a chapter registers the list and queues the runnable; later ones
        // only join the list.
        if (!chapterCallbacks.containsKey(chapter.getKey())) {
            ArrayList chapterCallbackList = new ArrayList();
            chapterCallbackList.add(loadCallback);
            chapterCallbacks.put(chapter.getKey(), chapterCallbackList);
            // If execute throws a RuntimeException it is swallowed, and the list just registered
            // stays in chapterCallbacks.
            try{
            	taskExecutor.execute(new ChapterLoadRunnable(this, book, chapter, task));
            } catch (RuntimeException e) {

            }
        } else {
            // 添加监听
            loadCallback.onStart();
            ArrayList<LoadCallback> arraylist = (ArrayList<LoadCallback>) chapterCallbacks.get(chapter.getKey());
            // The key can be present with a null value; the caller is then failed with an empty
            // message instead of joining.
            if (arraylist == null) {
                loadCallback.doLoadFail("", chapter, null);
            } else {
                arraylist.add(loadCallback);
            }
        }
    }

    /**
     * 
     * 检查是否有至少一个任务还存在于任务列表中
     * @return 返回true说明还有任务，反之则不存在
     */
    public boolean hasWholeTask() {
        // True exactly when wholeTasks has at least one key.
        Set keys = wholeTasks.keySet();
        Iterator iterator = keys.iterator();
        return iterator.hasNext();
    }

    /**
     * 获取全部整本任务
     * @return List
     */
    public List getWholeTaskList() {
        // A new list of the current task objects; the tasks themselves are shared with wholeTasks.
        List list = new ArrayList();
        for (String key : (Set<String>) wholeTasks.keySet()) {
            list.add(wholeTasks.get(key));
        }
        return list;
    }

    /**
     * 将全部整本任务状态置为5并移出列表
     */
    public void cancelAllWholeTasks() {
        // Keys are collected first and removed in a second loop, because removing from a HashMap
        // while iterating its keySet would throw ConcurrentModificationException.
        List keys = new ArrayList();
        for (String key : (Set<String>) wholeTasks.keySet()) {
            ((LoadWholeORChaptersTaskInfo) wholeTasks.get(key)).setmState(5);
            keys.add(key);
        }
        if (keys.size() > 0) {
            for (String key : (List<String>) keys) {
                wholeTasks.remove(key);
            }
        }
    }

    /**
     * 隐藏全部整本任务的进度
     */
    public void hideAllProgress() {
        // Only sets the hide flag on each task; the tasks stay registered and keep running.
        for (String key : (Set<String>) wholeTasks.keySet()) {
            ((LoadWholeORChaptersTaskInfo) wholeTasks.get(key)).setHideProgress(true);
        }
    }

    public void startDelayedTask() {
        // Starts a new thread that gets the service and a 3000 ms value, for example three seconds
        // when used as a delay.
        new Thread(new DelayedTaskRunnable(this, 3000L)).start();
    }

    /**
     * 
     * 检查此书章节的付费情况
     * @param book
     *            书籍
     * @param from
     *            来源
     * @param context
     *            Activity
     * @param task
     *            ChapterLoadTask
     */
    public void checkPayChapter(final BookInfo book,
            final String from, final Activity context, final ChapterLoadTask task) {
        // Does nothing for a null book or with no network; otherwise the two branches below are
        // independent, and a book can match at most one of them since bookstatus cannot be both 1
        // and 2.
        if (book != null) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                LogUtil.debug("(check)checkPayChapter chapterId=" + book.currentCatelogId
                        + ", marketStatus=" + book.marketStatus);
                // Only payWay 1 reaches this branch, so payByPayWay always takes its UtilDzpay
                // path here, with confirm status 3 and setPay true.
                if (book.bookstatus == 1
                        && book.payStatus == 1
                        && !BookUpdateService.isMarketDown(book.marketStatus)
                        && book.payWay == 1) { // 支付方式
                    CatelogInfo info = BookDbUtil.getPayCatelog(context, book.bookid);
                    // With no pay chapter stored for the book, no purchase is attempted.
                    if (info != null) {
                        payByPayWay(context, info, 3, true, from, book, task, new CheckPayChapterCallback(this, info, from));
                    }
                }

                // Books with bookstatus 2 whose limit confirm status is not 1 are checked on
                // singleExecutor, one at a time.
                if (book.bookstatus == 2
                        && book.getLimitConfirmStatus() != 1) {
                    singleExecutor.execute(new LimitBookCheckRunnable(this, book, context, from, task));
                }
            }
        }
    }

    /**
     * Routes on the book's payWay: 2 goes to payByRecharge, any other value buys through UtilDzpay
     * with the SINGLEBOOK action.
     */
    protected void payByPayWay(final Activity context,
            final CatelogInfo chapter, int confirmStatus, boolean setPay,
            final String from, BookInfo book, final ChapterLoadTask loadTask,
            final PayCallback callback) {
        // payByRecharge does not take book, so the recharge path reads book fields only through
        // loadTask.bookInfo.
        if (book.payWay == 2) {
            payByRecharge(context, chapter, confirmStatus, setPay, from, loadTask, callback);
        } else {
            // An order count of 1 means buildPayParams adds no order_count entry.
            HashMap payParams = buildPayParams(context, chapter, confirmStatus, 1, setPay, from);
            if (payParams != null && NetworkUtils.isNetworkAvailable(this)) {
                try {

                    // The load task's callbacks are handed to the pay listener so the load's
                    // waiting callbacks hear the pay outcome; with no task they are null.
                    ArrayList allcbs = null;
                    if (loadTask != null) {
                        allcbs = loadTask.callbacks;
                    }
                    String payUrl = (String) payParams.get("url");

                    PayInitHelper.init(this);
                    UtilDzpay client = UtilDzpay.getDefault(this);
                    // Observer wraps the listener and the SINGLEBOOK action; executeByCode passes
                    // the same action's code, so both must stay in step.
                    Observer dzpayListener = new Observer(PerpareDataService.this, new SingleBookPayListener(this, allcbs, chapter, callback, payUrl, from), Action.SINGLEBOOK);
                    client.executeByCode(PerpareDataService.this, payParams, Action.SINGLEBOOK.actionCode(), dzpayListener);

                } catch (Exception e) {
                    LogUtil.printException(e);
                    // Any exception while starting the payment becomes the generic message from
                    // code 0; callback is not null-checked here.
                    callback.onError(null, getErrorMessage(0));
                }
            } else {
                if (callback != null)
                    callback.onError(null, payParams==null?getErrorMessage(Integer.valueOf(0)):getErrorMessage(Integer.valueOf(502)));
            }
        }
    }

    /**
     * 充值方式购买章节
     */
    protected void payByRecharge(final Activity context,
            final CatelogInfo chapter, int confirmstatus, boolean setPay,
            final String from, final ChapterLoadTask loadTask,
            final PayCallback callback) {
        // The shared recharge parameters come first; null only when the context is null, which
        // ends with the code 0 error.
        HashMap rechargeParams = buildRechargeParams(context, from, null, null);
        if (rechargeParams == null) {
            if (callback != null)
                callback.onError(null, getErrorMessage(0));
            return;
        }
        // The book's last catalog entry supplies chapter_last_id, or "" when there is none.
        CatelogInfo chaLast = BookDbUtil.getLastCatelog(context, chapter.bookid);
        rechargeParams.put("bookId", chapter.bookid);
        rechargeParams.put("chapterId", chapter.catelogid);
        // chapter_position is always sent as "0".
        rechargeParams.put("chapter_position", "0");
        if (loadTask != null) {
            // Reading action, book status and market status are added only when a load task (and
            // its book info) is present.
            rechargeParams.put("read_action", loadTask.readAction);
            if (loadTask.bookInfo != null) {
                rechargeParams.put("book_status", "" + loadTask.bookInfo.bookstatus);
                rechargeParams.put("market_status", "" + loadTask.bookInfo.marketStatus);
            }
        }
        rechargeParams.put("chapter_last_id", (chaLast != null ? chaLast.catelogid : ""));
        // order_background is the inverse of setPay: setPay true sends "false".
        rechargeParams.put("order_background", String.valueOf(!setPay));
        // order_state is derived from the confirm status through BookInfo.getLimitConfirmStatus,
        // the same way buildPayParams does it.
        rechargeParams.put("order_state", String.valueOf(BookInfo.getLimitConfirmStatus(confirmstatus)));
        ArrayList allcbs = null;
        if (loadTask != null) {
            allcbs = loadTask.callbacks;
        }
        try {
            // Network is checked only after the map is built; without it the callback gets the
            // code 502 message and nothing is sent.
            if (NetworkUtils.isNetworkAvailable(this)) {
                PayInitHelper.init(this);
                UtilRecharge client = UtilRecharge.getDefault();
                // The observer uses the caller's Activity as context, while execute is given the
                // service.
                RechargeObserver rechargeListener = new RechargeObserver(context, new RechargePayListener(this, allcbs, chapter, callback, from), RechargeAction.PAY);
                client.execute(this, rechargeParams, RechargeAction.PAY.ordinal(), rechargeListener);
            } else {
                if (callback != null)
                    callback.onError(null, getErrorMessage(502));
                return;
            }
        } catch (Exception e) {
            LogUtil.printException(e);
            if (callback != null)
                callback.onError(null, getErrorMessage(0));
        }

    }

    /**
     * 
     * 单章购买
     * @param context
     *            context
     * @param chapter
     *            chapter
     * @param confirmstatus
     *            confirmstatus
     * @param setPay
     *            setPay
     * @param from
     *            from
     * @param book
     *            book
     * @param loadTask
     *            loadTask
     * @param callback
     *            callback
     */
    protected void payChapterSingle(Activity context, CatelogInfo chapter,
            int confirmstatus, boolean setPay, String from, BookInfo book,
            ChapterLoadTask loadTask, PayCallback callback) {
        // Same routing as payByPayWay, except the UtilDzpay path uses the SINGLECHAPTER action and
        // ChapterPayListener, and the catch block checks callback for null.
        if (book.payWay == 2) {
            payByRecharge(context, chapter, confirmstatus, setPay, from, loadTask, callback);
        } else {
            HashMap payParams = buildPayParams(context, chapter, confirmstatus, 1, setPay, from);
            if (payParams != null && NetworkUtils.isNetworkAvailable(this)) {
                try {
                    ArrayList allcbs = null;
                    if (loadTask != null) {
                        allcbs = loadTask.callbacks;
                    }
                    String payUrl = (String) payParams.get("url");
                    PayInitHelper.init(this);
                    UtilDzpay client = UtilDzpay.getDefault(this);
                    // The action given to Observer and the action code given to executeByCode must
                    // match; both are SINGLECHAPTER.
                    Observer dzpayListener = new Observer(PerpareDataService.this, new ChapterPayListener(this, allcbs, chapter, callback, payUrl, from), Action.SINGLECHAPTER);
                    client.executeByCode(PerpareDataService.this, payParams, Action.SINGLECHAPTER.actionCode(), dzpayListener);
                } catch (Exception e) {
                    LogUtil.printException(e);
                    if (callback != null)
                        callback.onError(null, getErrorMessage(0));
                }
            } else {
                if (callback != null)
                    callback.onError(null, payParams==null?getErrorMessage(Integer.valueOf(0)):getErrorMessage(Integer.valueOf(502)));
            }
        }
    }

    /**
     * Runs the server request on the calling thread, so it must not be called from the main
     * thread.
     */
    public void payForChapter(Activity context, BookInfo book, CatelogInfo chapter, String from, ChapterLoadTask loadTask,
            final Listener listener) {

        // The same map carries the failure message to listener.onFail and is later handed to
        // ListenerPayCallback.
        final HashMap params = new HashMap();
        try {
            // Fetches one chapter's info from the server and stores it as the book's chapter list
            // before paying, so the purchase uses current pay URLs.
            BookUpdateService.saveChapterList(context, book, chapter, 1,
                    NetApi.getInstance(context).requestChapterInfo(book, book.marketId, chapter.catelogid, "1", "", "").getChapterInfoList());
        } catch (RequestException e) {
            LogUtil.printException(e);
            if (listener != null) {
                params.put("msg", "服务端联网失败");
                listener.onFail(params);
            }
            return;
        } catch (JSONException e) {
            LogUtil.printException(e);
            if (listener != null) {
                params.put("msg", "服务端下行数据失败");
                listener.onFail(params);
            }
            return;
        } catch (Exception e) {
            LogUtil.printException(e);
            if (listener != null) {
                params.put("msg", "服务端下行数据失败");
                listener.onFail(params);
            }
            return;
        }
        // The chapter is refreshed from storage after saving, then bought with confirm status 3 in
        // the foreground (setPay true).
        BookUpdateService.refreshChapter(context, book, chapter);

        payChapterSingle(context, chapter, 3, true, from, book, loadTask, new ListenerPayCallback(this, listener, params));

    }

    /**
     * 加载单章
     * @param context context
     * @param chapter chapter
     * @param background background
     * @param from from
     * @param callback callback
     */
    protected void paySingleChapter(final Activity context, final CatelogInfo chapter,
            boolean background, final String from,
            final PayCallback callback) {
        // Confirm status 2 and count 1 are fixed here; background goes into isPreloading, inverted
        // (true sends "0").
        HashMap params = buildPayParams(context, chapter, 2, 1, background, from);
        if (null != params && NetworkUtils.isNetworkAvailable(this)) {
            try {
                String payUrl = (String) params.get("url");
                Action action = Action.SINGLECHAPTER;
                // For a stored book with bookstatus 1 the purchase switches to the SINGLEBOOK
                // action; otherwise, including when the book is not found, it stays SINGLECHAPTER.
                BookInfo info = BookDbUtil.getBookInfo(context, chapter.bookid);
                if (info != null && info.bookstatus == 1) {
                    action = Action.SINGLEBOOK;
                }

                PayInitHelper.init(this);
                UtilDzpay client = UtilDzpay.getDefault(this);
                // The action chosen above is used for both the Observer and executeByCode.
                Observer dzpayListener = new Observer(PerpareDataService.this, new SingleChapterPayListener(this, chapter, callback, payUrl, from), action);
                client.executeByCode(PerpareDataService.this, params, action.actionCode(), dzpayListener);
            } catch (Exception e) {
                LogUtil.printException(e);
                if (callback != null)
                    callback.onError(null, getErrorMessage(Integer.valueOf(0)));
            }
        } else {
            if (callback != null)
                callback.onError(null, params==null?getErrorMessage(Integer.valueOf(0)):getErrorMessage(Integer.valueOf(502)));
        }

    }

    /**
     * 购买十章
     * 
     * @param activity activity
     * @param chapter chapter
     * @param from from
     * @param callback callback
     */
    protected void payTenChapters(final Activity activity, final CatelogInfo chapter,
            int confirmstatus, boolean background,
            final String from, final PayCallback callback) {
        // Count 1 is passed, so no order_count entry is added; the request differs from a
        // single-chapter one by the TENCHAPTERS action code.
        HashMap params = buildPayParams(activity, chapter, confirmstatus, 1, background, from);
        if (null != params && NetworkUtils.isNetworkAvailable(this)) {
            try {
                String payUrl = (String) params.get("url");
                PayInitHelper.init(this);
                UtilDzpay client = UtilDzpay.getDefault(this);
                Observer dzpayListener = new Observer(PerpareDataService.this, new TenChaptersPayListener(this, chapter, callback, payUrl, from), Action.TENCHAPTERS);
                client.executeByCode(PerpareDataService.this, params, Action.TENCHAPTERS.actionCode(), dzpayListener);
            } catch (Exception e) {
                LogUtil.printException(e);
                // callback is not null-checked in this catch block.
                callback.onError(null, getErrorMessage(Integer.valueOf(0)));
            }
        } else {
            if (callback != null)
                callback.onError(null, params==null?getErrorMessage(Integer.valueOf(0)):getErrorMessage(Integer.valueOf(502)));
        }
    }

    /**
     * 购买二十章
     * 
     * @param activity activity
     * @param chapter chapter
     * @param from from
     * @param callback callback
     */
    protected void payChapterByAction(final Activity activity, final CatelogInfo chapter,
            int confirmstatus, int action, boolean background,
            final String from, final PayCallback callback) {
        // action is the chapter count: above 1 it becomes order_count, for example 20 sends "20",
        // while the action code is TWEENTYCHAPTERS whatever the count.
        HashMap params = buildPayParams(activity, chapter, confirmstatus, action, background, from);
        if (null != params && NetworkUtils.isNetworkAvailable(this)) {
            try {
                String payUrl = (String) params.get("url");
                Action vipAction = Action.TWEENTYCHAPTERS;

                PayInitHelper.init(this);
                UtilDzpay client = UtilDzpay.getDefault(this);
                Observer dzpayListener = new Observer(
                        PerpareDataService.this, new TwentyChaptersPayListener(this, chapter, callback,
                                payUrl, from), vipAction);
                client.executeByCode(PerpareDataService.this, params, vipAction.actionCode(), dzpayListener);
            } catch (Exception e) {
                LogUtil.printException(e);
                callback.onError(null, getErrorMessage(Integer.valueOf(0)));
            }
        } else {
            if (callback != null)
                callback.onError(null, params==null?getErrorMessage(Integer.valueOf(0)):getErrorMessage(Integer.valueOf(502)));
        }

    }

    /**
     * 构造参数
     * @param activity activity
     * @param chapter chapter
     * @param confirmstatus 订阅状态
     * @param action 订购章节数
     * @param background 是否后台
     * @param from from
     * @return HashMap
     */
    private HashMap buildPayParams(Activity activity, CatelogInfo chapter,
            int confirmstatus, int action, boolean background,
            String from) {
        // Returns null unless the chapter has a book id, a pay URL and a catalog id; every caller
        // turns null into the code 0 error message.
        if (chapter != null && !TextUtils.isEmpty(chapter.bookid)
                && !TextUtils.isEmpty(chapter.payUrl)
                && !TextUtils.isEmpty(chapter.catelogid)) {

            HashMap hashMap = new HashMap();
            if (!TextUtils.isEmpty(chapter.isNewPayUrl)) {
                hashMap.put("isNewPayUrl", chapter.isNewPayUrl);
            }
            String oldPayUrl;
            String payUrl;
            // newUrl takes precedence unless it is empty or "-1", in which case payUrl is used.
            if ("-1".equals(chapter.newUrl) || TextUtils.isEmpty(chapter.newUrl)) {
                payUrl = chapter.payUrl;
            } else {
                payUrl = chapter.newUrl;
            }
            // indexOf > 0 requires "vt=2" to appear after the first character; such URLs get vt
            // rewritten to 9 and cm set to the configured default, or to the fixed literal when
            // none is configured.
            if (!TextUtils.isEmpty(payUrl) && payUrl.indexOf("vt=2") > 0) {
                oldPayUrl = payUrl;
                String cm = UtilDzpay.getDefault(activity).confGet(activity,  "contants_value_ex", "default_cm");// 获取默认CM号
                if (TextUtils.isEmpty(cm)) {
                    cm = "M3020049";
                }
                payUrl = IntroFormatter.replaceParam(oldPayUrl, "vt", "9");
                payUrl = IntroFormatter.replaceParam(payUrl, "cm", cm);
            }
            hashMap.put("url", payUrl);

            // When the client asks for neighbour URLs, the next chapter's nextPayUrl is preferred,
            // then the previous chapter's prePayUrl; with neither, no neighbourChapterUrl is sent.
            if (UtilDzpay.getDefault(getApplicationContext()).isUseNeighbour(chapter.bookid)) {
                CatelogInfo neighbourChapter = null;
                // 优先使用nextPayUrl，没有的话使用prePayUrl
                neighbourChapter = BookDbUtil.getNextCatalog(getApplicationContext(), chapter.bookid, chapter.catelogid);
                if (neighbourChapter != null && !TextUtils.isEmpty(neighbourChapter.nextPayUrl)) {
                    hashMap.put("neighbourChapterUrl", neighbourChapter.nextPayUrl);
                } else {
                    neighbourChapter = BookDbUtil.getPrevCatelogInfo(getApplicationContext(), chapter.bookid, chapter.catelogid);
                    if (neighbourChapter != null && !TextUtils.isEmpty(neighbourChapter.prePayUrl)) {
                        hashMap.put("neighbourChapterUrl", neighbourChapter.prePayUrl);
                    }
                }
            }
            // order_state goes through the same BookInfo.getLimitConfirmStatus conversion as in
            // payByRecharge.
            hashMap.put("order_state", String.valueOf(BookInfo.getLimitConfirmStatus(confirmstatus)));
            hashMap.put("book_id", chapter.bookid);
            hashMap.put("chapter_id", chapter.catelogid);
            // A single-chapter order (action 1) sends no order_count at all.
            if (action > 1) {
                hashMap.put("order_count", String.valueOf(action));
            }
            // Inverted flag: background true sends "0", foreground sends "1".
            hashMap.put("isPreloading", background ? "0" : "1");
            hashMap.put("desc_from", from);
            hashMap.put("pay_mask", AppContext.payMask ? "1" : "0");
            hashMap.put("serviceUrl", NetConfigUtils.getServiceUrl());
            hashMap.put("apiVersion", AppVersionUtils.getVersionName(this));
            hashMap.put("userId", AppConfigManager.getInstance(this).getUserId());
            hashMap.put("channelCode", ChannelUtils.getChannel(this));
            hashMap.put("url_base", NetConfigUtils.getBaseUrl());
            hashMap.put("reqChannelFee", AppConfigManager.getInstance(this).getChannelFee());
            hashMap.put("reqRechargeSupport", "2");

            hashMap.put("req.app.code", ChannelUtils.getAppCode());
            hashMap.put("req.version.name", AppVersionUtils.getVersionName(this));
            return hashMap;
        }
        return null;
    }

    /**
     * 
     * 在新线程中处理章节列表
     * @param chapters
     *            章节列表
     * @param isAutoBfView
     *            isAutoBfView
     * @param categroy
     *            来源
     */
    public void sendDownloadLogs(List chapters, boolean isAutoBfView, String categroy) {
        // Each call starts its own thread; nothing limits how many run at once.
        new Thread(new DownloadLogRunnable(this, chapters, isAutoBfView, categroy)).start();
    }

    /**
     * 
     * 预加载章节
     * @param chapter
     *            CatelogInfo
     * @param isAutoBfView
     *            isAutoBfView
     * @param categroy
     *            String
     */
    public void preloadChapter(CatelogInfo chapter, boolean isAutoBfView, String categroy) {
        // A null chapter is ignored; otherwise the chapter is sent as a one-item list.
        if (chapter != null) {
            ArrayList chapters = new ArrayList();
            chapters.add(chapter);
            sendDownloadLogs(chapters, isAutoBfView, categroy);
        }
    }

    /**
     * 从整本任务列表中移除
     * @param loadchaTask loadchaTask
     */
    public void removeWholeTask(LoadWholeORChaptersTaskInfo loadchaTask) {
        // Removal uses the task's own key, so it clears the entry only if that key equals the
        // chapter key used when the task was registered.
        wholeTasks.remove(loadchaTask.getKey());
    }

    /**
     * 根据返回的err_code判断是否为待付费
     * @return 是否为待付费
     */
    public static boolean isPaymentError(final Context context, final String bookId, final Map extra) {
        // Only a four-character err_code is examined: group is the first character and number is
        // the last two, with the second character skipped. For example "1002" gives group 1,
        // number 2, which counts as awaiting payment unless readMask is true for the book, and
        // "2010" gives group 2, number 10, also awaiting payment unless readMask is true.
        if (extra != null) {
            String errcode = (String) extra.get("err_code");
            // Null extra, a missing code or any length other than four returns false.
            if (null != errcode && 4 == errcode.length()) {
                try {
                    // A non-digit character makes valueOf throw, and the catch returns false.
                    int errgroup = Integer.valueOf(errcode.substring(0, 1));
                    int errnum = Integer.valueOf(errcode.substring(2));
                    if (1 == errgroup) {
                        switch (errnum) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            // When readMask is true, control falls through to default and returns
                            // false.
                            if (!ReaderUtils.readMask(context, bookId)) {
                                return true;
                            }
                        default:
                            return false;
                        }
                    } else {
                        // Numbers 1, 2, 4, 78, 84, 95 and 98 are never payment errors outside
                        // group 1; any other number is one unless readMask is true, in which case
                        // the switch ends and false is returned below.
                        switch (errnum) {
                        case 1:
                        case 2:
                        case 4:
                        case 78:
                        case 98:
                        case 84:
                        case 95:
                            return false;
                        default:
                            if (!ReaderUtils.readMask(context, bookId)) {
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 保存购买结果并回调
     */
    void handlePayResult(CatelogInfo chapter, PayCallback callback, Map result, String from,
            boolean isPaid, boolean isWholeBook) {
        // A null chapter fails at once; otherwise the result is saved first and only then is the
        // callback told, so a save that throws reaches onError instead of success.
        try {
            if (chapter == null) {
                if (callback != null) {
                    callback.onError(null, getErrorMessage(Integer.valueOf(0)));
                }
            } else {
                saveChapterResult(chapter.bookid, chapter.catelogid, result, from, isPaid, isWholeBook,
                        chapter.isNewPayUrl);
                if (callback != null) {
                    // Adapters get the purchased count from afterNum instead of onComplete; for
                    // example "10" calls onAfterNum(10), while a missing or non-numeric value
                    // calls onAfterNum(1).
                    if (callback instanceof PayCallbackAdapter) {
                        int afterNum = 1;
                        try {
                            afterNum = Integer.parseInt((String) result.get("afterNum"));
                        } catch (Exception e) {
                            // afterNum缺失或非法时使用默认值1
                        }
                        ((PayCallbackAdapter) callback).onAfterNum(afterNum);
                    } else {
                        callback.onComplete();
                    }
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(null, getErrorMessage(Integer.valueOf(0)));
            }
        }
    }

    /**
     * 
     * 获取章节对应的回调列表
     * @param chapter
     *            CatelogInfo
     * @return ArrayList<LoadCallback>
     */
    private ArrayList getAllCallbacks(CatelogInfo chapter) {
        // A null chapter gives the key "_", which normally matches no entry.
        String key = null;
        if (null != chapter) {
            key = chapter.bookid + "_" + chapter.catelogid;
        } else {
            key = "_";
        }

        // Returns null when no list is registered for the key.
        return (ArrayList) getChapterCallbacks().get(key);
    }

    /**
     * 将章节回调从列表中删除
     * @param chapter
     *            章节
     */
    public void removeChapterCallback(CatelogInfo chapter) {
        // Removes the whole list for the chapter, not a single callback; chapter must not be null.
        chapterCallbacks.remove(chapter.getKey());
    }

    /**
     * 任务列表
     * @return HashMap
     */
    public HashMap getChapterCallbacks() {
        return chapterCallbacks;
    }

    public HashMap getExtraCache() {
        return extraCache;
    }

    /**
     * 
     * 获取章节对应的回调列表
     * @param chapter
     *            CatelogInfo
     * @return ArrayList<LoadCallback>
     */
    public ArrayList getCallbacksList(CatelogInfo chapter) {
        // Never returns null: a missing list yields an empty list.
        return filterCallbacks(getAllCallbacks(chapter));
    }

    /**
     * 优先返回mLevel为2的回调，没有时返回mLevel为1的回调
     * @param list ArrayList
     * @return ArrayList
     */
    public ArrayList filterCallbacks(ArrayList list) {
        // For callbacks with levels [1, 2, 1] only the level-2 one is returned; for [1, 1] both
        // are; callbacks with any other level are dropped either way.
        ArrayList level2 = getLevel2Items(list);
        return level2.size() == 0 ? getLevel1Items(list) : level2;
    }

    /**
     * 
     * 筛选mLevel为1的回调
     * @param list
     *            ArrayList
     * @return ArrayList
     */
    private ArrayList getLevel1Items(ArrayList list) {
        ArrayList arraylist = new ArrayList();
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                LoadCallback callback = (LoadCallback) iterator.next();
                if (callback.mLevel == 1) {
                    arraylist.add(callback);
                }
            }

        }
        return arraylist;
    }

    /**
     * 筛选mLevel为2的回调
     * @param list ArrayList
     * @return ArrayList
     */
    private ArrayList getLevel2Items(ArrayList list) {
        ArrayList arraylist = new ArrayList();
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                LoadCallback callback = (LoadCallback) iterator.next();
                if (callback.mLevel == 2) {
                    arraylist.add(callback);
                }
            }
        }
        return arraylist;
    }

    /**
     * 将数值字符串乘以100后取整
     * @param s String
     * @return int
     */
    int parsePercent(String s) {
        int i = 0;
        if (s != null && s.trim().length() > 0) {
            try {
                // Multiplies by 100 exactly and truncates toward zero, for example "2.5" becomes
                // 250 and "0.29" 29. Null, blank or unparsable input returns 0.
                i = new BigDecimal(s.trim()).movePointRight(2).intValue();
            } catch (Exception e) {
                LogUtil.printException(e);
            }
        }
        return i;
    }

    /**
     * 获取Activity
     * @param chapter 章节
     * @return Activity
     */
    public Activity getActivity(CatelogInfo chapter) {
        // The loop assigns activity after each element is read, so the result is the last filtered
        // callback's mActivity; for [A, B] it is B's, and an empty list gives null.
        Activity activity = null;
        ArrayList list = getCallbacksList(chapter);
        LoadCallback callback;
        for (Iterator iterator = list.iterator(); iterator.hasNext(); activity = callback.mActivity) {
            callback = (LoadCallback) iterator.next();
        }
        return activity;
    }

    /**
     * Passes the file and charset through to TextFileUtils.readLines, and its exceptions reach the
     * caller.
     */
    public ArrayList readFileLines(File file, String charset) throws Exception {
        return TextFileUtils.readLines(file, charset);
    }

    /**
     * Pairs with waitForSignal on the service's own monitor; notify wakes at most one waiter, and
     * a signal sent while nobody waits is lost because no flag is kept.
     */
    public void notifySignal() {
        synchronized (PerpareDataService.this) {
            PerpareDataService.this.notify();
        }
    }

    /**
     * Blocks the calling thread until notifySignal; an interrupt is printed and the method returns
     * as if signalled.
     */
    public void waitForSignal() {
        synchronized (PerpareDataService.this) {
            try {
                PerpareDataService.this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void startBookshelfSync(Activity activity) {
        // Sync data is gathered on the calling thread; only the sync itself runs on the new
        // thread.
        new Thread(new BookshelfSyncRunnable(this, activity, BookShelfHelper.getSyncData(this))).start();
    }

    /**
     * 
     * 根据msg通知回调显示或关闭对话框
     * @param msg
     *            1显示 2关闭
     * @param extra
     *            extra
     * @param arraylist
     *            回调列表
     */
    void notifyDialogListeners(int msg, Map extra, ArrayList<LoadCallback> arraylist) {
        // msg 1 shows and msg 2 dismisses dialogs on every callback in the list; any other value,
        // or a null list, does nothing.
        switch (msg) {
        case 1:
            if (arraylist == null)
                return;
            String message = null;
            int timer = -1;
            if (extra != null) {
                message = (String) extra.get("status_change_msg");
                String timerStr = (String) extra.get("status_change_timer");
                // A non-numeric timer string makes parseInt throw out of this method.
                if (!TextUtils.isEmpty(timerStr)) {
                    timer = Integer.parseInt(timerStr);
                }
            }
            // With a message and a timer above 0 the timed dialog is shown; with a message and no
            // positive timer the message dialog is shown; with no message the plain dialog is
            // shown and the timer is ignored.
            if (!TextUtils.isEmpty(message)) {
                if (timer > 0) {
                    // The loop body is empty; each callback is called in the update clause after
                    // next().
                    for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((LoadCallback) iterator.next()).doShowDialog(timer, message))
                    ;
                } else {
                    for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((LoadCallback) iterator.next()).doShowDialog(message))
                    ;
                }
            } else {
                for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); ((LoadCallback) iterator.next()).doShowDialog())
                ;
            }

            break;
        case 2:
            if (arraylist == null)
                return;
            Iterator iterator;
            // Same empty-body loop form, dismissing each callback's dialog in order.
            for (iterator = arraylist.iterator(); iterator.hasNext(); ((LoadCallback) iterator.next()).doDissMissDialog())
            ;
            break;
        }
    }

    /**
     * 
     * 整本书籍下载接口回调，下载中，下载成功，下载失败
     */
    public static interface WholeTaskListener {

        /**
         * 下载开始
         */
        void onDloadStart();

        /**
         * 下载完成
         * @param loadchaTask
         *            LoadWholeORChaptersTaskInfo
         */
        void onDloadFinished(LoadWholeORChaptersTaskInfo loadchaTask);

        /**
         * 下载错误
         * @param msg
         *            msg
         * @param loadchaTask
         *            LoadWholeORChaptersTaskInfo
         */
        void onDloadError(String msg, LoadWholeORChaptersTaskInfo loadchaTask);

        /**
         * 加载失败
         * @param msg
         *            msg
         * @param loadchaTask
         *            LoadWholeORChaptersTaskInfo
         */
        void onDloadPublicLoadFail(String msg, LoadWholeORChaptersTaskInfo loadchaTask);

        /**
         * 下载进度刷新
         * @param loadchaTask
         *            LoadWholeORChaptersTaskInfo
         */
        void onDloadPublicProgress(LoadWholeORChaptersTaskInfo loadchaTask);
    }

    /**
     * 在新线程中保存章节结果
     */
    public synchronized static void saveChapterAsync(Context context, final CatelogInfo chapter,
            final Map<String, String> info, final int nextChapter, final String from) {
        // synchronized only guards starting the thread; the saving itself runs unsynchronized on
        // the new thread. Null info is ignored, and the application context is used so the thread
        // holds no Activity.
        if (info != null) {
            final Context appContext = context.getApplicationContext();
            new Thread(new SaveChapterRunnable(info, chapter, appContext, nextChapter, from)).start();
        }
    }

    /**
     * Nothing is sent when errCode is empty or there is no network.
     */
    public static void reportErrorLog(Context ctx, final String errCode, String errDes, final String bookId,
            final String... chapterId) {
        if (TextUtils.isEmpty(errCode) || !NetworkUtils.isNetworkAvailable(ctx))
            return;

        Map<String, String> mapPost = new HashMap<String, String>();
        if (!TextUtils.isEmpty(bookId)) {
            // When the book is found, its payWay is appended to the description and its id and
            // price are sent; otherwise no bookId or infoFee entries are added.
            BookInfo bookInfo = BookDbUtil.getBookInfo(ctx, bookId);
            if (bookInfo != null) {
                errDes += (",payWay=" + bookInfo.payWay);
                mapPost.put("bookId", bookId);
                mapPost.put("infoFee", bookInfo.price);
            }
        }

        // Ids are joined with commas and counted, for example ("12", "13") gives chapterId "12,13"
        // and chaptersNumber "2"; with no ids passed, neither entry is sent.
        if (chapterId != null && chapterId.length > 0) {
            String chapterIds = "";
            for (String id : chapterId) {
                chapterIds += (TextUtils.isEmpty(chapterIds) ? id : "," + id);
            }
            mapPost.put("chapterId", chapterIds);
            mapPost.put("chaptersNumber", "" + chapterId.length);
        }

        mapPost.put("errorCode", errCode);
        mapPost.put("errorDes", errDes);
        mapPost.put("recordTime", TimeUtils.getCurrentTime());
        mapPost.put("description", errDes + "-v=" + AppVersionUtils.getVersionName(ctx) + "-name="
                + AppSettings.getAppName(ctx) + "-apn=" + NetworkUtils.getApnType(ctx)
                + "-htmlStatus=" + NetLogUtils.getHtmlStatus());
        mapPost.put("channelId", ChannelUtils.getChannel(ctx));
        mapPost.put("isTobepaid", "");
        mapPost.put("installHour", AppConfigManager.getInstance(ctx).getInstallHour());
        mapPost.put("brand", ChannelUtils.getBrand());

        // Recreates the shared pool if it is null, so reports still have an executor.
        if (logExecutor == null) {
            logExecutor = Executors.newFixedThreadPool(2);

        }
        logExecutor.execute(new ErrorLogRunnable(mapPost, ctx));
    }

    /**
     * 
     * 保存章节的购买结果
     * @param bookId
     *            书籍ID
     * @param chapterId
     *            章节ID
     * @param info
     *            返回的数据
     * @param from
     *            来源
     * @param isPaid
     *            是否已付费
     * @param isWholeBook
     *            isWholeBook
     * @param isNewPayUrl
     *            isNewPayUrl
     */
    void saveChapterResult(String bookId, String chapterId, Map info, String from, boolean isPaid,
            boolean isWholeBook, String isNewPayUrl) {
        // The catalog row must exist for anything to be stored, and when it does the book row must
        // exist too, since bookInfo.payWay is read without a null check.
        boolean isExistCmOrderPage = "1".equals(info.get("exist_cm_order_page"));
        BookInfo bookInfo = null;
        bookInfo = BookDbUtil.getBookInfo(getApplicationContext(), bookId);
        // The book's pay state is updated before any chapter data, whether or not the chapter row
        // exists.
        if (isPaid) {
            BookUpdateService.updatePayState(getApplicationContext(), bookInfo, isExistCmOrderPage);
        }

        String content = (String) info.get("chapter_content");
        CatelogInfo stored = BookDbUtil.getCatelog(this, bookId, chapterId);
        if (stored != null) {
            // tmp holds only the ids plus the fields set below, and that object is what is passed
            // to updateCatelogInfo.
            CatelogInfo tmp = new CatelogInfo(stored.bookid, stored.catelogid);
            // For payWay 2 only the account balance is stored, and only when both remain_sum and
            // price_unit are present; no chapter file or URLs are written.
            if (2 == bookInfo.payWay) {
                String priceUnit = (String) info.get("price_unit");
                String remainSum = (String) info.get("remain_sum");
                if (!TextUtils.isEmpty(priceUnit) && !TextUtils.isEmpty(remainSum)) {
                    AppConfigManager.getInstance(getApplicationContext()).setRemainSum(remainSum, priceUnit);
                }
            } else {
                // A value of "0" or empty content skips writing the chapter file.
                if (!"0".equals(isNewPayUrl) && !TextUtils.isEmpty(content)) {
                    // Chapter files live at bookDirectory/bookId/chapterId.kf.
                    String path = bookDirectory + bookId + "/" + chapterId + ".kf";

                    boolean fileReady = false;
                    File chapterFile = new File(path);
                    if (chapterFile.exists()) {
                        String readFirstLine = FileUtil.readFirstLine(chapterFile);
                        boolean isNeedOverWrite = FileUtil.needOverwrite(stored.catelogname, readFirstLine);
                        LogUtil.info("PerpareDataService: 本地文件已经存在--章节名称:" + stored.catelogname + "--文件内容第一行数据:" + readFirstLine + "---是否需要覆盖:" + isNeedOverWrite);

                        // An existing file is rewritten only when its first line no longer matches
                        // the chapter name. fileReady is still set, so the path and download state are
                        // recorded even when the file is kept as it is.
                        if (isNeedOverWrite) {
                            FileUtil.writeFile(content, path);
                        }
                        fileReady = true;
                    } else {
                    	// Logs at most the first 20 characters of the content.
                    	LogUtil.info("PerpareDataService: 本地文件不存在--章节名称:" + stored.catelogname + "--文件内容的前一百个数据:" + content.substring(0, Math.min(20, content.length())));
                        // For a new file, fileReady is the result of the write, so a failed write
                        // leaves the path and download state unchanged.
                        fileReady = FileUtil.writeFile(content, path);
                    }

                    if (fileReady) {
                        // dlTime is set only the first time, keeping the original download time on
                        // later saves.
                        if (TextUtils.isEmpty(stored.dlTime)) {
                            tmp.dlTime = TimeUtils.getCurrentTime();
                        }
                        // "0" is the same value the scan methods write for a file that passed the
                        // size check.
                        tmp.isdownload = "0";
                        tmp.path = path;
                    }
                    // An empty catelogfrom is set to "1", the same value the scan methods set for
                    // undersized files.
                    if (TextUtils.isEmpty(stored.catelogfrom)) {
                        tmp.catelogfrom = "1";
                    }
                }
                // The next and previous pay URLs are kept only when present, so an empty value
                // does not clear a stored one.
                String nextPayUrl = (String) info.get("nextChapterUrl");
                if (!TextUtils.isEmpty(nextPayUrl)) {
                    tmp.nextPayUrl = nextPayUrl;
                }
                String prePayUrl = (String) info.get("preChapterUrl");
                if (!TextUtils.isEmpty(prePayUrl)) {
                    tmp.prePayUrl = prePayUrl;
                }

                // For example, from "shelf" with order_button "1" gives "(order)url=shelf",
                // otherwise "url=shelf".
                String isCmOrderBtn = "1".equals(info.get("order_button")) ? "(order)" : "";
                tmp.extInfo = isCmOrderBtn + "url=" + from;
            }
            // Purchase fields are filled only for paid results; otherwise only the file and URL
            // fields are saved, in the final else.
            if (isPaid) {
                tmp.isalreadypay = "0";
                String consumePrice = (String) info.get("consumePrice");
                // For whole-book purchases the consumed price is stored on the last chapter (lastPaid),
                // not on the current one.
                if (!isWholeBook) {
                    tmp.cmConsumePrice = consumePrice;
                }
                tmp.cmMarketPrice = (String) info.get("marketPrice");
                tmp.cmIsVip = (String) info.get("isvip");
                // A missing orderRelationShip is concatenated as the text "null", for example
                // "null,0".
                tmp.cmOrderRelationShip = (String) info.get("orderRelationShip")
                        + (isExistCmOrderPage ? ",1" : ",0");
                tmp.cmBookAttribute = (String) info.get("bookAttribute");
                tmp.payTime = TimeUtils.getCurrentTime();
                // A non-empty consumed price also replaces the book's stored price.
                if (!TextUtils.isEmpty(consumePrice)) {
                    BookInfo b = new BookInfo();
                    b.bookid = bookInfo.bookid;
                    b.price = consumePrice;
                    BookDbUtil.updateBook(getApplicationContext(), b);
                }
                if (isWholeBook) {
                    BookDbUtil.updateCatelogInfo(getApplicationContext(), tmp);
                    if (bookInfo.payWay == 1 && TextUtils.equals(stored.catelogfrom, "1")) {
                        // Uses stored.catelogfrom, the value read before this save, not tmp's; a
                        // runnable is queued only for payWay 1 with that value "1".
                        taskExecutor.execute(new ChapterCheckRunnable(this, stored));
                    }
                    // The book must have a last catalog entry, because its fields are read without
                    // a null check.
                    final CatelogInfo lastCatelog = BookDbUtil.getLastCatelog(getApplicationContext(), bookId);

                    CatelogInfo lastPaid = new CatelogInfo(lastCatelog.bookid, lastCatelog.catelogid);
                    lastPaid.isalreadypay = "0";

                    lastPaid.cmMarketPrice = (String) info.get("marketPrice");
                    lastPaid.cmConsumePrice = (String) info.get("consumePrice");
                    lastPaid.cmIsVip = (String) info.get("isvip");
                    lastPaid.cmOrderRelationShip = (String) info.get("orderRelationShip")
                            + (isExistCmOrderPage ? ",1" : ",0");
                    lastPaid.cmBookAttribute = (String) info.get("bookAttribute");
                    lastPaid.payTime = TimeUtils.getCurrentTime();
                    // The statistics event fires only when the last chapter was not already marked
                    // paid, so each chapter is counted once; for example marketPrice "0.29"
                    // records 29.
                    if(!"0".equals(lastCatelog.isalreadypay))
                    {
                        PageStatistics.onEvent(getApplicationContext(), "info_fee100", (Map) null, parsePercent(lastPaid.cmMarketPrice));
                    }

                    BookDbUtil.updateCatelogInfo(getApplicationContext(), lastPaid);
                } else {
                    BookDbUtil.updateCatelogInfo(getApplicationContext(), tmp);

                    if (bookInfo.payWay == 1 && TextUtils.equals(stored.catelogfrom, "1")) {
                        taskExecutor.execute(new ChapterCheckRunnable(this, stored));
                    }
                    // Same once-only rule for the current chapter, based on the stored
                    // isalreadypay before the update.
                    if(!"0".equals(stored.isalreadypay))
                    {
                        PageStatistics.onEvent(getApplicationContext(), "info_fee100", (Map) null, parsePercent(tmp.cmMarketPrice));
                    }
                }

            } else {
                BookDbUtil.updateCatelogInfo(getApplicationContext(), tmp);
            }

        }
    }

    /**
     * Used by the download methods; when a caller gives one, it receives the failure instead of
     * the chapter's load callbacks.
     */
    public interface DownloadCallback {
        void onSuccess();

        void onFail(String msg);
    }

    /**
     * Returns null only for a null context; otherwise the map is always built, from the
     * application context.
     */
    public static HashMap buildRechargeParams(Context ctx,
            final String categroy, final String moneyId,
            final String payWay) {
        if (ctx == null)
            return null;
        ctx = ctx.getApplicationContext();
        HashMap payDatas = new HashMap();
        payDatas.put("desc_from", categroy);
        payDatas.put("serviceUrl", NetConfigUtils.getServiceUrl());
        payDatas.put("apiVersion", AppVersionUtils.getVersionName(ctx));
        payDatas.put("rCode", String.valueOf(AppVersionUtils.getVersionCode(ctx)));
        payDatas.put(RechargeMsgResult.USER_ID, AppConfigManager.getInstance(ctx).getUserId());
        payDatas.put(RechargeMsgResult.CHANNEL_CODE, ChannelUtils.getChannel(ctx));
        // Recharge way and money id are added only when non-empty, so purchase calls that pass
        // null send neither.
        if (!TextUtils.isEmpty(payWay)) {
            payDatas.put(RechargeMsgResult.RECHARGE_WAY, payWay);
        }
        if (!TextUtils.isEmpty(moneyId)) {
            payDatas.put(RechargeMsgResult.RECHARGE_MONEY_ID, moneyId);
        }
        payDatas.put(RechargeMsgResult.PHONE_NUM, AppConfigManager.getInstance(ctx).getString("user.bind.phone.num"));
        payDatas.put(RechargeMsgResult.CHANNEL_FEE, AppConfigManager.getInstance(ctx).getChannelFee());
        payDatas.put(RechargeMsgResult.APP_CODE, ChannelUtils.getAppCode());
        payDatas.put(RechargeMsgResult.MODEL, ChannelUtils.getModel());
        payDatas.put(RechargeMsgResult.IMSI, ChannelUtils.getImsi(ctx));
        payDatas.put(RechargeMsgResult.IMEI, ChannelUtils.getImei(ctx));
        payDatas.put(RechargeMsgResult.SCREEN, ChannelUtils.getScreenWidth(ctx) + "x"
                + ChannelUtils.getScreenHeight(ctx));
        payDatas.put(RechargeMsgResult.OS, ChannelUtils.getOsVersion());
        payDatas.put(RechargeMsgResult.PNAME, ChannelUtils.getPackageName(ctx));
        SvnVersionInfo info = SvnVersionInfo.getInstance(ctx);
        // The client agent entry is added only when a non-empty version string is available.
        if (info != null && !TextUtils.isEmpty(info.getSvnVersion())) {
            payDatas.put(RechargeMsgResult.CLIENT_AGENT, "svnVer_" + info.getSvnVersion());
        }
        return payDatas;
    }

    /**
     * errorCode is unboxed by the switch, so null throws; every code not listed, including the 0
     * used throughout this class, gives the generic load-failure string.
     */
    public String getErrorMessage(Integer errorCode) {
        switch (errorCode) {
        case 407:
            return getString(R.string.preload_sdcard_notexist);
        case 408:
            return getString(R.string.book_down_shelf);
        case 501:
            return getString(R.string.net_work_notcool);
        case 502:
            return getString(R.string.net_work_notuse);
        case 510:
            return getString(R.string.download_chapter_error);
        default:
            return getString(R.string.preload_load_fail);
        }
    }

    /**
     * 扫描下载的章节文件并更新至数据库，内容异常的章节重新走购买逻辑
     * @param categroy
     * @param downloadFileSize
     * @param path
     * @param bookId
     * @param chas
     * @param callback
     * @param chapters
     * @param netFileSize
     * @param loadTask
     */
    boolean scanAndDownloadChapters(final String categroy, final long downloadFileSize, final String path,
            final String bookId, final ArrayList chas, final DownloadCallback callback, final ArrayList chapters,
            long netFileSize, final ChapterLoadTask loadTask) {
        // Every requested chapter first has preIsdownload set to "0", before any file is examined.
        List dlCats = new ArrayList<CatelogInfo>();
        Iterator iterator2 = chapters.iterator();
        while (iterator2.hasNext()) {
            CatelogInfo chapter = (CatelogInfo) iterator2.next();
            CatelogInfo tmp = new CatelogInfo(chapter.bookid, chapter.catelogid);
            tmp.preIsdownload = "0";
            BookDbUtil.updateCatelogInfo(getApplicationContext(), tmp);
        }

        boolean isupdate = false;
        // chas holds file names inside path; the chapter id is the text before the first dot, for
        // example "123.kf" gives "123".
        for (int i = 0; i < chas.size(); i++) {
            String chaTxtPath = path + "/" + chas.get(i);
            long fileSize = FileUtil.getFileSize(chaTxtPath);
            CatelogInfo chapter = new CatelogInfo(bookId, ((String) chas.get(i)).split("\\.")[0]);
            // More than 10 bytes counts as downloaded: the path and isdownload "0" are stored, and
            // dlTime is set only if empty.
            if (fileSize > 10) {
                chapter.path = chaTxtPath;
                chapter.isdownload = "0";
                CatelogInfo stored = BookDbUtil.getCatelog(getApplicationContext(), bookId, chapter.catelogid);
                if (stored != null && TextUtils.isEmpty(stored.dlTime)) {
                    chapter.dlTime = TimeUtils.getCurrentTime();
                }
                BookDbUtil.updateCatelogInfo(getApplicationContext(), chapter);
                isupdate = true;
            } else {
                // The else branch marks the chapter for download again (isdownload "1",
                // catelogfrom "1") and collects it for one error report after the loop.
                chapter.bookid = bookId;
                chapter.catelogid = ((String) chas.get(i)).split("\\.")[0];
                chapter.isdownload = "1";
                chapter.catelogfrom = "1";
                dlCats.add(chapter);
                BookDbUtil.updateCatelogInfo(getApplicationContext(), chapter);

                // 文件大小异常时需要重新走购买逻辑
                BookInfo book = BookDbUtil.getBookInfo(getApplicationContext(), bookId);
                CatelogInfo currentChapter = BookDbUtil.getCatelog(getApplicationContext(), bookId,
                        ((String) chas.get(i)).split("\\.")[0]);
                // Only chapters whose isNewPayUrl is "1" are bought again; the others are just
                // marked and reported.
                if (currentChapter != null && !TextUtils.isEmpty(currentChapter.isNewPayUrl)
                        && "1".equals(currentChapter.isNewPayUrl)) {
                    final String payDec = BookShelfHelper.getPayDescription(PerpareDataService.this);
                    // A book with bookstatus 1 and limit confirm status 2, or a chapter already
                    // marked paid ("0"), goes through paySingleChapter; everything else goes
                    // through payChapterSingle with the book's confirm status.
                    if ((book.getLimitConfirmStatus() == 2
                            && book.bookstatus == 1) || currentChapter.isalreadypay.equals("0")) {
                        // The Activity comes from the callbacks registered for the chapter and is
                        // null when none hold one.
                        paySingleChapter(getActivity(chapter), currentChapter, false, payDec,
                                new PreloadSingleChapterPayCallback(this, chapters, callback, currentChapter));
                    } else {
                        payChapterSingle(getActivity(chapter), currentChapter, book.confirmStatus, false, payDec, book,
                                loadTask, new PreloadChapterPayCallback(this, chapters, callback, currentChapter, payDec));
                    }

                }
            }
        }

        // All undersized files are sent in one report, with both the expected and the
        // server-reported file size in the message.
        if (dlCats.size() > 0) {
            reportDownloadError(categroy, dlCats, "章节内容为空!-----下载文件大小:" + downloadFileSize + "--网络文件大小:" + netFileSize);
        }
        // True when at least one file passed the size check.
        return isupdate;
    }

    /**
     * 上报服务器下载错误
     * @param url
     * @param dlCats
     * @param errmsg
     */
    public void reportDownloadError(final String url, final List dlCats, String errmsg) {
        // 错误日志上传
        if (dlCats == null || dlCats.size() <= 0 || !NetworkUtils.isNetworkAvailable(this))
            return;
        // Ids end with a trailing comma, for example "12,13,".
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dlCats.size(); i++) {
            sb.append(((CatelogInfo) dlCats.get(i)).catelogid).append(",");
        }
        BookInfo book = null;
        // Book details come from the first chapter only; if it has no book id, empty bookId and
        // infoFee entries are sent.
        if (dlCats.get(0) != null && !TextUtils.isEmpty(((CatelogInfo) dlCats.get(0)).bookid)) {
            book = BookDbUtil.getBookInfo(this, ((CatelogInfo) dlCats.get(0)).bookid);
        }
        Map<String, String> mapPost = new HashMap<String, String>();
        if (book != null) {
            // The description notes whether the book's payWay is 2 or another value.
            errmsg += (",下载书籍:" + (book.payWay == 2 ? "自有" : "基地"));
            mapPost.put("bookId", book.bookid);
            mapPost.put("infoFee", book.price);
        } else {
            mapPost.put("bookId", "");
            mapPost.put("infoFee", "");
        }
        mapPost.put("chapterId", sb.toString());
        mapPost.put("errorCode", "911");
        // The errorDes entry carries the url argument, which callers also use for category names
        // or exception text.
        mapPost.put("errorDes", url);
        mapPost.put("recordTime", TimeUtils.getCurrentTime());
        mapPost.put("chaptersNumber", "" + dlCats.size());
        mapPost.put("description", errmsg + "-v=" + AppVersionUtils.getVersionName(this) + "-name="
                + AppSettings.getAppName(this) + "-apn=" + NetworkUtils.getApnType(this)
                + "-htmlStatus=" + NetLogUtils.getHtmlStatus());
        mapPost.put("channelId", ChannelUtils.getChannel(this));
        mapPost.put("isTobepaid", "");
        mapPost.put("installHour", AppConfigManager.getInstance(this).getInstallHour());
        mapPost.put("brand", ChannelUtils.getBrand());
        // Sent on taskExecutor, not on the static log pool used by reportErrorLog.
        taskExecutor.execute(new DownloadErrorRunnable(this, mapPost, this));
    }

    /**
     * Wraps the chapter in a one-item list; every check and failure path of downloadChapters
     * applies to it.
     */
    public void downloadSingleChapter(final String downloadUrl, final CatelogInfo chapter,
            final DownloadCallback callback, final long downloadFileSize, final String categroy, final ChapterLoadTask loadTask) {
        ArrayList arraylist = new ArrayList();
        arraylist.add(chapter);
        downloadChapters(downloadUrl, arraylist, callback, downloadFileSize, categroy, loadTask);
    }

    /**
     * 下载章节
     * @param downloadUrl
     * @param chapters
     * @param callback
     * @param downloadFileSize
     * @param categroy
     * @param loadTask
     */
    public void downloadChapters(final String downloadUrl, final ArrayList chapters, final DownloadCallback callback,
            final long downloadFileSize, final String categroy, final ChapterLoadTask loadTask) {
        // A null or blank URL is reported and failed at once: the callback gets the code 510
        // message, or, without one, each chapter's filtered load callbacks get doLoadFail.
        if (downloadUrl == null || TextUtils.isEmpty(downloadUrl.trim())) {
            reportDownloadError(downloadUrl, chapters, "path为空!");
            if (callback != null) {
                callback.onFail(getErrorMessage(510));
            } else {
                Iterator iterator = chapters.iterator();
                while (iterator.hasNext()) {
                    CatelogInfo c = (CatelogInfo) iterator.next();
                    ArrayList callbacks = getCallbacksList(c);
                    if (callbacks != null) {
                        Iterator iterator1 = callbacks.iterator();
                        while (iterator1.hasNext()) {
                            LoadCallback loadCallback = (LoadCallback) iterator1.next();
                            loadCallback.doLoadFail(getResources().getString(R.string.request_data_failed), c, null);
                        }
                    }
                }
            }
            return;
        }
        // 先判断当前是否有sd卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        // External storage must be mounted; otherwise the same failure paths run with code 407 and
        // a report is sent.
        if (sdCardExist) {
            File file = new File(bookDirectory);
            if (!file.exists()) {
                // Creates the book directory tree on first use.
                file.mkdirs();
            }
            // The timeCode parameter gets a random UUID, so every request URL is unique; the
            // untouched downloadUrl is what identifies the download for deduplication.
            String path = IntroFormatter.replaceParam(downloadUrl, "timeCode", UUID.randomUUID().toString());
            // "PreloadChapters" is matched exactly; preloads of a URL already in progress are
            // skipped silently, while other categories always download.
            if ("PreloadChapters".equals(categroy)) {
                // 预加载
                if (!preloadingPaths.containsKey(downloadUrl)) {
                    preloadingPaths.put(downloadUrl, "");
                    downloadChaptersFile(downloadUrl, file, getApplicationContext(), chapters, callback,
                            downloadFileSize, categroy, path, loadTask);
                }
            } else {
                downloadChaptersFile(downloadUrl, file, getApplicationContext(), chapters, callback,
                        downloadFileSize, categroy, path, loadTask);
            }
        } else {
            if (callback != null) {
                callback.onFail(getErrorMessage(407));
            } else {
                Iterator iterator1 = chapters.iterator();
                while (iterator1.hasNext()) {
                    CatelogInfo c = (CatelogInfo) iterator1.next();
                    ArrayList callbacks = getCallbacksList(c);
                    if (callbacks != null) {
                        Iterator iterator = callbacks.iterator();
                        while (iterator.hasNext()) {
                            LoadCallback loadCallback = (LoadCallback) iterator.next();
                            loadCallback.doLoadFail(getErrorMessage(407), c, null);
                        }
                    }
                }
            }
            reportDownloadError(downloadUrl, chapters, "无SD卡,服务器下载失败!");
        }
    }

    private void downloadChaptersFile(final String downloadUrl, final File file, final Context ctx,
            final ArrayList chapters, final DownloadCallback callback, final long downloadFileSize,
            final String categroy, final String path, final ChapterLoadTask loadTask) {
        try {
            // The start time and the original URL are passed to the download listener along with
            // the unique path.
            long start = System.currentTimeMillis();
            NetLogUtils.log("download start");
            // DownloadTask is given the expected size, the book directory and the unique request
            // path.
            new DownloadTask(downloadFileSize, PerpareDataService.this, file, path,
                    new ChapterDownloadListener(this, chapters, start, downloadUrl, file, path, callback, loadTask,
                            categroy, downloadFileSize)).start();
        } catch (Exception e) {
            // If starting fails, each chapter's isdownload and preIsdownload are reset to "1" so
            // it is fetched again later.
            for (int i = 0; i < chapters.size(); i++) {
                CatelogInfo chapter = (CatelogInfo) chapters.get(i);
                CatelogInfo c = new CatelogInfo(chapter.bookid, chapter.catelogid);
                c.isdownload = "1";
                c.preIsdownload = "1";
                BookDbUtil.updateCatelogInfo(getApplicationContext(), c);
            }
            if (callback != null) {
                callback.onFail("下载失败,请稍后再试!");
            } else {
                // Preload failures do not notify the load callbacks; only other categories fail
                // them.
                if (!"PreloadChapters".equals(categroy)) {
                    Iterator iterator = chapters.iterator();
                    while (iterator.hasNext()) {
                        CatelogInfo c = (CatelogInfo) iterator.next();
                        ArrayList callbacks = getCallbacksList(c);
                        if (callbacks != null) {
                            Iterator iterator1 = callbacks.iterator();
                            while (iterator1.hasNext()) {
                                LoadCallback loadCallback = (LoadCallback) iterator1.next();
                                loadCallback.doLoadFail("下载失败,请稍后再试!", c, null);
                            }
                        }
                    }
                }

            }
            // The report's url argument carries the unique path and the exception text.
            reportDownloadError(path + "---下载中出现异常---" + LogUtil.printException(e), chapters, "--服务器传递的文件尺寸:"
                    + downloadFileSize + "--来源:" + categroy);
            return;
        } finally {
            // The finally runs once start returns or throws, so the URL leaves preloadingPaths at
            // that point, not necessarily when the transfer ends.
            preloadingPaths.remove(downloadUrl);
        }
    }

    /**
     * 扫描传入的章节列表是否存在于本地,并且更新至数据库中
     * @param path
     * @param bookId
     * @param chas
     * @param loadTask
     */
    public boolean scanDownloadedChapters(final String path, final String bookId, final ArrayList chas,
            final ChapterLoadTask loadTask) {

        // Same size rule and re-purchase choice as scanAndDownloadChapters, but it does not reset
        // preIsdownload, does not mark undersized files or report them, and uses the Scan pay
        // callbacks.
        boolean isupdate = false;
        for (int i = 0; i < chas.size(); i++) {
            String chaTxtPath = path + "/" + chas.get(i);
            long fileSize = FileUtil.getFileSize(chaTxtPath);
            CatelogInfo chapter = new CatelogInfo(bookId, ((String) chas.get(i)).split("\\.")[0]);
            // More than 10 bytes registers the file as downloaded; smaller files leave the catalog
            // row unchanged and only may trigger a purchase.
            if (fileSize > 10) {
                chapter.path = chaTxtPath;
                chapter.isdownload = "0";
                CatelogInfo stored = BookDbUtil.getCatelog(getApplicationContext(), bookId, chapter.catelogid);
                if (stored != null && TextUtils.isEmpty(stored.dlTime)) {
                    chapter.dlTime = TimeUtils.getCurrentTime();
                }
                BookDbUtil.updateCatelogInfo(getApplicationContext(), chapter);

                isupdate = true;
            } else {
                // 文件大小异常时需要重新走购买逻辑

            	BookInfo book = BookDbUtil.getBookInfo(getApplicationContext(),
						bookId);
				CatelogInfo payChapter = BookDbUtil
						.getCatelog(getApplicationContext(), bookId,
								((String) chas.get(i)).split("\\.")[0]);
				if (payChapter != null
						&& !TextUtils.isEmpty(payChapter.isNewPayUrl)
						&& "1".equals(payChapter.isNewPayUrl)) {
					String payDec = BookShelfHelper.getPayDescription(this);
					// Same branch rule as the other scan: a book with bookstatus 1 and limit
					// status 2, or a chapter already marked paid, goes through paySingleChapter.
					if ((book.getLimitConfirmStatus() == 2 && book.bookstatus == 1)
							|| payChapter.isalreadypay.equals("0")) {
						paySingleChapter(getActivity(chapter), payChapter, false, payDec,
								new ScanSingleChapterPayCallback(this));
					} else {

						payChapterSingle(getActivity(chapter), payChapter,
								book.confirmStatus, false, payDec, book, loadTask,
								new ScanChapterPayCallback(this, payChapter, payDec));

					}
				}
            	
            }
        }

        return isupdate;
    }

    /**
     * 下载当前章节之后的已购买及免费章节，进度通过 loadListener 报告
     */
    public void downloadFollowingChapters(BookInfo book, CatelogInfo chapter) {
        // A null chapter is ignored; otherwise this is loadWholeBook, so its duplicate check by
        // chapter key applies.
        if (chapter != null) {
            loadWholeBook(book, chapter);
        }
    }

    /**
     * 阅读书架上的书时，在后台预加载当前章节的下一章；shelfBookId 为书架上书籍的 id，以逗号分隔
     */
    public void startShelfChapterLoad(BookInfo book, String shelfBookId, Activity activity, ChapterLoadTask task) {
        // The book id must match one comma-separated entry exactly, for example "12,34" matches
        // "34" but not "3"; a missing next chapter is passed as null and preloadChapter ignores
        // it.
        if (shelfBookId != null && java.util.Arrays.asList(shelfBookId.split(",")).contains(book.bookid)) {
            preloadChapter(BookDbUtil.getNextCatalog(this, book.bookid, book.currentCatelogId), false, "PreloadChapters");
        }
    }

    /**
     * 初始化书籍数据：置标志并通知书架刷新
     */
    public void initBookData() {
        // The flag is stored before the broadcast, so receivers of the "is.book.init" intent can
        // read it.
        AppConfigManager.getInstance(this).setBoolean("is.book.init", true);
        sendBroadcast(new Intent("is.book.init"));
    }

    /**
     * 启动后延迟检查本地章节，内容异常的收费章节重新购买
     */
    public void startPayCheck() {
        // Same as startDelayedTask, with its 3000 ms value.
        startDelayedTask();
    }

    /**
     * 检查书籍更新，books 为 null 时检查书架上的网络书
     */
    public void updateBooks(final List books, boolean manual, int updateType) {
        // Runs on taskExecutor; null books means all shelf books, and only books with bookfrom 1
        // get their chapters checked, one after another.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List list = books != null ? books : BookDbUtil.getShelfBooks(PerpareDataService.this);
                for (int i = 0; i < list.size(); i++) {
                    BookInfo book = (BookInfo) list.get(i);
                    if (book.bookfrom == 1) {
                        BookUpdateService.checkChapters(PerpareDataService.this, book.bookid);
                    }
                }
            }
        });
    }

    /**
     * 上报事件，错误码取 map 中的 err_code
     */
    public static void uploadEvent(Context ctx, String bookId, Map map, int type, String msg) {
        // map must not be null: err_code becomes the error code, and the description is msg
        // followed by the map's text form. No chapter ids are passed, so no chapter fields are
        // sent.
        reportErrorLog(ctx, (String) map.get("err_code"), msg + map, bookId);
    }

    public final int maxRetries = 5;

    int retryCount = 0;
}

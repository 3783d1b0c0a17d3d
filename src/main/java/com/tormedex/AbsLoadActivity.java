/*
 * Base activity for screens that load chapters before opening the reader. It owns a loading
 * dialog, binds to PerpareDataService for its whole lifetime, and routes a chosen chapter into the
 * reader. Show and dismiss requests for the dialog are posted with runOnUiThread, so worker
 * threads may call them. Each show request is dropped once the activity is finishing. The chapter
 * recorded by toLoadChapter(CatelogInfo) is the one whose service callback doDissMissDialog
 * removes, so it must be set before that call for the call to have any effect.
 */
package com.tormedex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormedex.activity.reader.ReaderUtils;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.dialog.LoadingDialog;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.iss.view.common.ToastUtil;

/**
 * AbsLoadActivity
 *
 */
public abstract class AbsLoadActivity extends AbsReaderSkinActivity {

    /**
     * 等待框
     */
    public LoadingDialog dialogLoading;

    public PerpareDataService mService;
    /**
     * 预加载章节
     */
    public CatelogInfo toLoadChapter;
    /**
     * Created in onCreate and checked in onDestroy, so unbindService is only called for a
     * connection that was bound.
     */
    private ServiceConnection mConnection;

    /**
     * ToastMsg
     *
     * @param resultTxt txt
     */
    public void ToastMsg(String resultTxt) {
        if (!TextUtils.isEmpty(resultTxt)) {
            ToastUtil.showToast(this, resultTxt, Toast.LENGTH_SHORT);
        }
    }


    /**
     * dissMissDialog
     */
    public void dissMissDialog() {
        // The dismissal is posted, so this may be called from off the UI thread.
        runOnUiThread(new DismissDialogTask(this));
    }

    /**
     * doDissMissDialog
     */
    public void doDissMissDialog() {
        // Exceptions from the service call are logged instead of thrown, for example when mService
        // is not yet assigned.
        try {
            if (toLoadChapter != null) {
                mService.removeChapterCallback(toLoadChapter);
            }
        } catch (Exception e) {
            LogUtil.printStackTrace(e);
        }
    }

    public Activity getActivity() {
        return this;
    }


    /**
     * @param chapter chapter
     */
    public void intoReader(CatelogInfo chapter) {
        intoReader(chapter, 0);
    }

    /**
     * @param chapter    chapter
     * @param firstLevel firstLevel
     */
    public void intoReader(CatelogInfo chapter, long firstLevel) {

        // The checks run in order. A null chapter, or a book that is absent from the database,
        // shows the load-failed message. A chapter with an empty path shows the still-loading
        // message. Only a chapter that passes all three checks opens the reader.
        if (chapter == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
        } else if (BookDbUtil.getBookInfo(getApplicationContext(), chapter.bookid) == null) {
            ToastMsg(getResources().getString(R.string.preload_load_fail));
        } else if (TextUtils.isEmpty(chapter.path)) {
            ToastMsg(getResources().getString(R.string.preload_loading));
        } else {
            ReaderUtils.openBook(this, chapter, firstLevel);
        }
    }

    /**
     * 睡眠时间
     *
     * @param time time
     */
    public void mSleep(long time) {
        // Blocks the calling thread. An interrupt ends the wait early and is only logged.
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            LogUtil.printStackTrace(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogLoading = new LoadingDialog(this);
        dialogLoading.setOnCancelListener(new LoadingCancelListener(this));

        mConnection = new PrepareServiceConnection(this);
        bindService(new Intent(this, PerpareDataService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field makes a ShowLoadingTask that runs after destruction return without
        // showing anything.
        dialogLoading = null;
        if (mConnection != null) {
            unbindService(mConnection);
        }

    }

    /**
     * onFinishService
     */
    public void onFinishService() {

    }

    /**
     * 显示等待框
     */
    public void showDialog() {

        // Requests made while the activity is finishing are dropped. The other showDialog variants
        // use the same check.
        if (!this.isFinishing()) {

            runOnUiThread(new ShowLoadingTask(this));
        }
    }

    public void showDialogLight() {
        if (!AbsLoadActivity.this.isFinishing()) {

            runOnUiThread(new ShowLightDialogTask(this));
        }

    }

    public void showDialog(CharSequence msg) {

        if (!AbsLoadActivity.this.isFinishing()) {

            runOnUiThread(new ShowTextDialogTask(this, msg));
        }
    }

    /**
     * 显示提示框
     */
    public void showDialog(final int dialogType, final CharSequence msg) {

        if (!this.isFinishing()) {

            runOnUiThread(new ShowMessageDialogTask(this, msg, dialogType));
        }

    }

    public void toLoadChapter(CatelogInfo chapter) {
        toLoadChapter = chapter;
    }
}

/*
 * Wraps the service's LoadCallback so both outcomes run on mActivity's UI thread: success calls
 * the onChapterLoaded hook, which subclasses override, and failure shows the message through
 * ReaderUtils.
 */
package com.tormedex.service;

import android.app.Activity;

import com.tormedex.activity.reader.ReaderUtils;

/**
 * 章节加载回调：加载完成后在主线程调用 onChapterLoaded，失败时提示
 */
public class ChapterLoadListener extends PerpareDataService.LoadCallback {

    public ChapterLoadListener(int level, Activity act) {
        super(level, act);
    }

    /**
     * 章节已加载
     */
    public void onChapterLoaded() {

    }

    @Override
    public void onFinish() {
        // The hop is needed because the service may finish a load on a background thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onChapterLoaded();
            }
        });
    }

    @Override
    public void onLoadFail(final String msg, boolean istobepaid) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The message is shown whatever istobepaid says.
                ReaderUtils.dialogOrToast(mActivity, msg);
            }
        });
    }
}

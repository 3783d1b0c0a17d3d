/*
 * Turns the chapter loader's events into UI steps: a wait dialog while loading, then, on finish,
 * it rereads the chapter from the book database and either turns the reader to it or refreshes a
 * list and opens the book. Dialogs appear only when the activity is an AbsSkinActivity. When an
 * adapter was given, the shelf's MainActivity dialog is dismissed as well. A failure dismisses the
 * dialog and shows the message unless the activity is finishing.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.tormedex.AbsSkinActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.BookDbUtil;

/**
 * 章节加载回调（回调在主线程）：加载时在界面上显示等待框；完成后阅读器翻到该章（action 1 上一章，2 下一章），
 * 书籍列表（adapter）刷新并打开该章，菜单下载只关掉等待框；失败时提示
 */
public class ChapterLoadCallback extends PerpareDataService.LoadCallback {

    /**
     * Only bookid and catelogid are read from this; onFinish reloads the saved row by those two
     * ids.
     */
    final CatelogInfo chapter;
    /**
     * 0 means no turn; any other value is passed on to ReaderActivity.turnChapter.
     */
    final int action;
    final BaseAdapter adapter;

    public ChapterLoadCallback(int level, Activity act, CatelogInfo chapter) {
        this(null, level, act, chapter, 0);
    }

    public ChapterLoadCallback(int level, Activity act, CatelogInfo chapter, int action) {
        this(null, level, act, chapter, action);
    }

    /**
     * 书籍列表中打开书：等待框显示在书架（MainActivity）上
     */
    public ChapterLoadCallback(BaseAdapter adapter, int level, Activity act, CatelogInfo chapter) {
        this(adapter, level, act, chapter, 0);
    }

    /**
     * Every public constructor ends here, with adapter null and action 0 unless they are given.
     */
    private ChapterLoadCallback(BaseAdapter adapter, int level, Activity act, CatelogInfo chapter, int action) {
        super(level, act);
        this.adapter = adapter;
        this.chapter = chapter;
        this.action = action;
    }

    @Override
    public void doShowDialog() {
        if (mActivity instanceof AbsSkinActivity) {
            ((AbsSkinActivity) mActivity).showDialog();
        }
    }

    @Override
    public void doShowDialog(int timer, CharSequence msg) {
        // The timer is ignored; the message dialog is shown the same way as without it.
        doShowDialog(msg);
    }

    @Override
    public void doShowDialog(CharSequence msg) {
        if (mActivity instanceof AbsSkinActivity) {
            ((AbsSkinActivity) mActivity).showDialog(msg);
        }
    }

    @Override
    public void doDissMissDialog() {
        if (mActivity instanceof AbsSkinActivity) {
            ((AbsSkinActivity) mActivity).dissMissDialog();
        }
        // The shelf dialog is closed only for list opens, that is, when an adapter was set.
        if (adapter != null && MainActivity.mInstance != null) {
            MainActivity.mInstance.dissMissDialog();
        }
    }

    @Override
    public void onFinish() {
        doDissMissDialog();
        // The row is read after loading so the stored state is used; if it is missing, nothing
        // more happens.
        CatelogInfo loaded = BookDbUtil.getCatelog(mActivity, chapter.bookid, chapter.catelogid);
        if (loaded == null) {
            return;
        }
        // Turning needs both a nonzero action and a ReaderActivity; for example, action 2 inside
        // the reader calls turnChapter(loaded, 2), while the same action elsewhere falls through
        // to the adapter branch.
        if (action != 0 && mActivity instanceof ReaderActivity) {
            ((ReaderActivity) mActivity).turnChapter(loaded, action);
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Reading resumes at the chapter's saved currentPos.
            ReaderUtils.openBook(mActivity, loaded, loaded.currentPos);
        }
    }

    @Override
    public void onFinishForLoadChapters(CatelogInfo chapter) {
        doDissMissDialog();
    }

    @Override
    public void onLoadFail(String msg, boolean istobepaid) {
        doDissMissDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            ReaderUtils.dialogOrToast(mActivity, msg);
        }
    }
}

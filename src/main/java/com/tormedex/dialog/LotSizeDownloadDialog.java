/*
 * Offers fixed batch sizes for downloading the chapters after a given one. The chosen count, with
 * the caller's task and callback, goes to the activity's bound PerpareDataService. The built
 * dialog is kept so isShowing can report on it.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormedex.AbsLoadActivity;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.service.ChapterLoadTask;
import com.tormedex.service.PerpareDataService;

/**
 * 批量下载：选择从给定章节起下载（收费章节先购买）的章数，交给 PerpareDataService.loadChapter
 */
public class LotSizeDownloadDialog {

    /**
     * The chosen item index maps straight into this array, so the labels and the counts stay in
     * the same order; index 1 means 50 chapters.
     */
    private static final int[] COUNTS = {10, 50, 100};

    private final Activity activity;
    private AlertDialog dialog;

    public LotSizeDownloadDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void download(final BookInfo book, final CatelogInfo chapter, final boolean isBookdownload,
            final ChapterLoadTask task, final PerpareDataService.LoadCallback callback) {
        String[] items = new String[COUNTS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = "下载后续" + COUNTS[i] + "章";
        }
        dialog = new AlertDialog.Builder(activity).setTitle("批量下载")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The activity must be an AbsLoadActivity. If its service is not bound
                        // yet, the choice is silently dropped.
                        PerpareDataService service = ((AbsLoadActivity) activity).mService;
                        if (service != null) {
                            service.loadChapter(book, chapter, COUNTS[which], isBookdownload, false, task, callback);
                        }
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}

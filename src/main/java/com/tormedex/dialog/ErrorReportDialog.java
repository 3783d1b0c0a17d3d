/*
 * Confirms a chapter error report, stores the chapter in the local pending list on the UI thread,
 * then uploads the whole pending list on a new thread. A reply whose public bean status is "0"
 * clears the list. Any other reply, or an exception, keeps the list, and either outcome is shown
 * as a toast on the UI thread.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.ChapterErrorBeanInfo;
import com.tormedex.net.NetApi;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;
import com.iss.view.common.ToastUtil;

/**
 * 章节报错：确认后记下该章并上传（133）全部待报的章节；上传失败的留到阅读器下次启动时再报
 */
public class ErrorReportDialog {

    private final Activity activity;
    private final BookInfo book;
    private final CatelogInfo chapter;

    public ErrorReportDialog(Activity activity, BookInfo book, CatelogInfo chapter) {
        this.activity = activity;
        this.book = book;
        this.chapter = chapter;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity).setTitle("章节报错")
                .setMessage("《" + book.bookname + "》" + chapter.catelogname + " 内容有误？")
                .setPositiveButton("提交", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chapter is stored before sending, so it survives a failed upload and
                        // goes out with the next batch.
                        BookDbUtil.addErrorChapter(activity, chapter);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                send();
                            }
                        }).start();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void send() {
        boolean ok = false;
        try {
            ChapterErrorBeanInfo reply = NetApi.getInstance(activity).sendChapterErrors(BookDbUtil.getErrorChapters(activity));
            // A null public bean counts as a failure, the same as a thrown exception, and leaves
            // ok false.
            ok = reply.getPublicBean() != null && "0".equals(reply.getPublicBean().getStatus());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        if (ok) {
            BookDbUtil.clearErrorChapters(activity);
        }
        final String msg = ok ? "感谢反馈，我们会尽快处理" : "提交失败，将在下次打开阅读时重新提交";
        // send runs off the main thread, so the toast is posted back to the activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, msg, Toast.LENGTH_SHORT);
            }
        });
    }
}

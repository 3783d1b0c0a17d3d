/*
 * Finds and downloads whole-book EPUB files for bookstore items. getEpubPath builds the path from
 * the storage root, an optional subfolder and the book id. isEpubExist counts a file only when
 * DownloadManager reports it cannot be resumed, and downLoadBook hands the transfer to
 * DownloadManager2 and tells the user the outcome through toasts.
 */
package com.tormedex.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.AppContext;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.TaskInfo;
import com.tormedex.download.DownloadManager;
import com.tormedex.download.DownloadManager2;
import com.tormedex.download.DownloadTask;

import java.io.File;

/**
 * 书城条目的整本书文件：存在 <ROOT_PATH>books/ 下（有 folder 时在它的子目录），名为 <bookId>.epub
 */
public class BookUtil {

    static String getEpubPath(String folder, String bookId) {
        // For folder "x" and id "12" this gives ROOT_PATH + "books/x/12.epub"; a null or empty
        // folder gives ROOT_PATH + "books/12.epub".
        return AppContext.ROOT_PATH + "books/" + (TextUtils.isEmpty(folder) ? "" : folder + "/") + bookId + ".epub";
    }

    /**
     * @return 整本书文件已下载完（下了一半、可续传的不算）
     */
    public static boolean isEpubExist(Context context, String folder, String bookId) {
        String path = getEpubPath(folder, bookId);
        // A half-finished download also leaves a file on disk, so existence alone is not enough.
        return new File(path).exists() && !DownloadManager.getInstance().canResume(path);
    }

    /**
     * 从 downloadAction 下载整本书，可续传；isShowPhotoTip 为 "1" 时提示开始下载，完成和失败都提示
     */
    public static void downLoadBook(final Activity activity, String bookId, final String bookName, String imgUrl,
                                    String downloadAction, String isShowPhotoTip) {
        // Without an address the user is told, and no download is started.
        if (TextUtils.isEmpty(downloadAction)) {
            ToastUtil.showToast(activity, R.string.book_download_no_address, Toast.LENGTH_SHORT);
            return;
        }
        if ("1".equals(isShowPhotoTip)) {
            ToastUtil.showToast(activity, activity.getString(R.string.book_download_start, bookName), Toast.LENGTH_SHORT);
        }
        // The target is always built with a null folder, so the file lands directly in books/ and
        // isEpubExist finds it only when called with an empty folder.
        DownloadManager2.getInstance().download(activity, true, downloadAction, getEpubPath(null, bookId),
                new DownloadManager2.DownloadListener() {
                    public void onConnecting(TaskInfo info) {
                    }

                    public void onStarted(TaskInfo info) {
                    }

                    // The failure and completion toasts show whatever isShowPhotoTip is; the
                    // connecting, start and progress events do nothing.
                    public void onError(TaskInfo info, DownloadTask.ErrorInfo errorInfo) {
                        ToastUtil.showToast(activity, activity.getString(R.string.book_download_failed, bookName), Toast.LENGTH_SHORT);
                    }

                    public void onPublicProgress(TaskInfo info) {
                    }

                    public void onDownloadFinished(String url, String path, Object result) {
                        ToastUtil.showToast(activity, activity.getString(R.string.book_download_done, bookName), Toast.LENGTH_SHORT);
                    }
                });
    }
}

/*
 * Singleton facade over DownloadManager2 that turns its task listener into a simpler percentage
 * callback. Connecting becomes onWaiting, started becomes onStart, each progress event passes the
 * task's percentage, and a finished download reports 100. canResume compares the stored task row
 * with the file on disk.
 */
package com.tormedex.download;

import android.content.Context;

import com.tormedex.AppSettings;
import com.tormedex.bean.TaskInfo;
import com.tormedex.utils.BookDbUtil;

import java.io.File;

/**
 * 可暂停、续传的下载，用 DownloadManager2 完成，进度以百分比回调
 */
public class DownloadManager {

    /**
     * 下载结果回调（主线程）
     */
    public interface ResultCallBack {
        void onProgress(long percent);

        void onWaiting();

        void onStart();
    }

    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public TaskInfo download(Context context, boolean resumable, String url, String savePath, final ResultCallBack callBack) {
        return DownloadManager2.getInstance().download(context, resumable, url, savePath, new DownloadManager2.DownloadListener() {
            @Override
            public void onConnecting(TaskInfo info) {
                callBack.onWaiting();
            }

            @Override
            public void onStarted(TaskInfo info) {
                callBack.onStart();
            }

            @Override
            public void onError(TaskInfo info, DownloadTask.ErrorInfo errorInfo) {
            }

            @Override
            public void onPublicProgress(TaskInfo info) {
                callBack.onProgress(info.getDownloadProgress());
            }

            @Override
            public void onDownloadFinished(String url, String path, Object result) {
                callBack.onProgress(100);
            }
        });
    }

    /**
     * 数据库中有这个路径未完成的任务，且已下载的部分还在
     */
    public boolean canResume(String savePath) {
        TaskInfo info = BookDbUtil.getTaskInfo(AppSettings.appContext, savePath);
        File file = new File(savePath);
        // Resumable only if the stored row is unfinished and the file holds at least the counted
        // bytes. For example, a row at 3000 of 10000 bytes with a 3000-byte file passes, but a
        // 2000-byte file does not.
        return info != null && info.downloadSize < info.totalSize && file.exists()
                && file.length() >= info.downloadSize;
    }

    public void pause(TaskInfo info) {
        DownloadManager2.getInstance().pause(info);
    }
}

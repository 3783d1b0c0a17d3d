/*
 * Adapts DownloadManager2's listener to boolean-returning callbacks. Errors are split by code,
 * progress is passed on with the total size as a string, and a finish becomes onReady with the
 * URL. Connecting and started events are ignored.
 */
package com.tormedex.download;

import com.tormedex.bean.TaskInfo;

/**
 * DownloadManager2 的监听，以进度、就绪、失败回调
 */
public abstract class DownloadCallBack implements DownloadManager2.DownloadListener {

    public abstract boolean onErrorCode(int code, String url);

    public abstract boolean onProgress(int progress, String url, String contentLength);

    public abstract boolean onReady(String url);

    public abstract boolean onPause(String markcode, boolean split);

    public abstract boolean onFaild(int errorcode, String msg);

    @Override
    public void onConnecting(TaskInfo info) {
    }

    @Override
    public void onStarted(TaskInfo info) {
    }

    @Override
    public void onError(TaskInfo info, DownloadTask.ErrorInfo errorInfo) {
        // 服务器返回的错误码为正数，连接或读写异常为 -1
        if (errorInfo.code > 0) {
            onErrorCode(errorInfo.code, info.url);
        } else {
            onFaild(errorInfo.code, errorInfo.msg);
        }
    }

    @Override
    public void onPublicProgress(TaskInfo info) {
        onProgress(info.getDownloadProgress(), info.url, String.valueOf(info.totalSize));
    }

    @Override
    public void onDownloadFinished(String url, String path, Object result) {
        onReady(url);
    }
}

/*
 * Turns download callbacks for the update package into broadcasts with the update-progress action,
 * telling events apart by the "type" extra. Type 1 carries a progress value, type 3 marks an error
 * or precedes the finish notice, and type 2 marks the finished download. The progress-style
 * broadcasts use notifyId 101 and are sent only when showDownloadProgress is set. The finished
 * broadcast uses notifyId 102 and is always sent, after which the owning service is stopped.
 */
package com.tormedex.service;

import android.content.Intent;

import com.tormedex.bean.TaskInfo;
import com.tormedex.download.DownloadManager2;
import com.tormedex.download.DownloadTask;

class UpdateDownloadListener implements DownloadManager2.DownloadListener {
    /**
     * The task is kept only to reach its service field, which sends the broadcasts and is stopped
     * at the end.
     */
    final LocalPushService.UpdateCheckTask task;
    final boolean showDownloadProgress;
    final String updateURL;

    UpdateDownloadListener(LocalPushService.UpdateCheckTask task, boolean showDownloadProgress, String updateURL) {
        this.task = task;
        this.showDownloadProgress = showDownloadProgress;
        this.updateURL = updateURL;
    }

    @Override
    public void onConnecting(TaskInfo info) {

    }

    @Override
    public void onStarted(TaskInfo info) {
        if (showDownloadProgress) {
            Intent intent = new Intent("com.tormedex.ak440622831.service.update.progress");
            intent.putExtra("type", 1);
            // The start is reported as a type 1 broadcast with progress 0, the same shape that
            // onPublicProgress uses.
            intent.putExtra("downloadProgress", 0);
            intent.putExtra("notifyId", 101);
            task.service.sendBroadcast(intent);
        }
    }

    @Override
    public void onError(TaskInfo info, DownloadTask.ErrorInfo errorInfo) {
        if (showDownloadProgress) {
            Intent intent = new Intent("com.tormedex.ak440622831.service.update.progress");
            intent.putExtra("type", 3);
            intent.putExtra("notifyId", 101);
            task.service.sendBroadcast(intent);
        }
    }

    @Override
    public void onPublicProgress(TaskInfo info) {
        if (showDownloadProgress) {
            Intent intent = new Intent("com.tormedex.ak440622831.service.update.progress");
            intent.putExtra("type", 1);
            // The progress value is passed on exactly as TaskInfo reports it.
            intent.putExtra("downloadProgress", info.getDownloadProgress());
            intent.putExtra("notifyId", 101);
            task.service.sendBroadcast(intent);
        }
    }

    @Override
    public void onDownloadFinished(String url, String address, Object result) {
        // A type 3 broadcast under notifyId 101 comes first, the same message onError sends, then
        // the type 2 finish broadcast under 102.
        if (showDownloadProgress) {
            Intent intent = new Intent("com.tormedex.ak440622831.service.update.progress");
            intent.putExtra("type", 3);
            intent.putExtra("notifyId", 101);
            task.service.sendBroadcast(intent);
        }
        //下载完成广播
        Intent intent = new Intent("com.tormedex.ak440622831.service.update.progress");
        intent.putExtra("type", 2);
        intent.putExtra("showDownloadProgress", showDownloadProgress);
        intent.putExtra("updateURL", updateURL);
        intent.putExtra("notifyId", 102);
        task.service.sendBroadcast(intent);
        // Only this callback stops the service; onError broadcasts but leaves it running.
        task.service.stopSelf();
    }
}

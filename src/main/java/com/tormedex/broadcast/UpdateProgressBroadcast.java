/*
 * Turns update-download broadcasts into notifications: the int extra "type" picks the action, and
 * "notifyId" names the notification it acts on.
 */
package com.tormedex.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormedex.ak440622831.R;
import com.tormedex.dialog.VersionUpdateDialog;
import com.tormedex.utils.NotificationHelper;

/**
 * 升级包下载的广播（LocalPushService、UpdateDownloadListener 发出），由应用对象注册，显示在通知栏：
 * type 1 下载进度、3 下载结束（notifyId 101）；0 早已下载好、2 下载完成（notifyId 102），点击安装
 */
public class UpdateProgressBroadcast extends BroadcastReceiver {

    public static final String ACTION = "com.tormedex.ak440622831.service.update.progress";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper helper = NotificationHelper.getInstance(context);
        int notifyId = intent.getIntExtra("notifyId", 0);
        // A missing type reads as -1 and falls to default, so nothing is shown. A missing notifyId
        // reads as 0.
        switch (intent.getIntExtra("type", -1)) {
            case 1:
                // A broadcast without a downloadProgress extra shows 0.
                helper.showProgress(context, notifyId, "正在下载新版本", intent.getIntExtra("downloadProgress", 0));
                break;
            case 3:
                helper.cancel(notifyId);
                break;
            case 0:
            case 2:
                // Types 0 and 2 both offer installation; the notification's tap intent comes from
                // VersionUpdateDialog.installIntent with the updateURL extra.
                Intent install = VersionUpdateDialog.installIntent(intent.getStringExtra("updateURL"));
                helper.showNotification(context, notifyId, context.getString(R.string.shelf_update_title),
                        context.getString(R.string.shelf_update_now), install);
                break;
            default:
                break;
        }
    }
}

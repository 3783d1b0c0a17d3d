/*
 * Posts system notifications through one NotificationManager held by a lazily created singleton
 * built on the application context. The public entry points differ in what a tap opens: the
 * launcher activity, a push link, or a caller-supplied Intent; each ends in post, which wraps the
 * Intent in a PendingIntent keyed by the notification id. Progress notifications are posted
 * directly, stay ongoing and are removed with cancel using the same id. On Android O and later
 * every notification goes to the single channel created in the constructor.
 */
package com.tormedex.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tormedex.AppSettings;
import com.tormedex.ak440622831.R;

/**
 * 系统通知栏的通知：书架更新、推送与升级包下载。点击打开应用，推送带链接时打开链接
 */
public class NotificationHelper {

    /**
     * Shared by the constructor, which registers the channel, and by builder, which posts to it on
     * O and later.
     */
    private static final String CHANNEL_ID = "push";
    private static NotificationHelper instance;

    private final NotificationManager manager;

    private NotificationHelper(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs once per process because the constructor is only reached through getInstance;
            // the channel name shown in system settings is the app name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    AppSettings.getAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context avoids holding on to whichever activity called
            // first.
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 书架更新：标题、摘要（状态栏滚动提示）与正文
     */
    public void showNotification(Context context, String title, String summary, String body) {
        // The id is the title's hash, so a later update with the same title replaces the earlier
        // notification instead of adding another.
        notify(context, title.hashCode(), title, body, summary, null, Notification.DEFAULT_ALL);
    }

    /**
     * 推送：id 区分不同的通知；bellType 为提醒方式（Notification.DEFAULT_SOUND/VIBRATE/LIGHTS 的组合）；
     * 点击时有链接就打开链接，否则打开应用，action 不改变打开方式
     */
    public void showNotification(Context context, String id, String title, String text, String link, int action, int bellType) {
        // The text serves as both body and ticker; the id string's hash is the notification id, so
        // pushes with the same id replace each other.
        notify(context, id.hashCode(), title, text, text, link, bellType);
    }

    /**
     * 点击时打开 intent 的通知，如升级包下载完成后打开安装程序
     */
    public void showNotification(Context context, int notifyId, String title, String text, Intent intent) {
        post(context, notifyId, title, text, text, intent, Notification.DEFAULT_ALL);
    }

    /**
     * 下载进度（0-100），常驻到 cancel
     */
    public void showProgress(Context context, int notifyId, String title, int progress) {
        // No content intent and no auto-cancel, so a tap does nothing and the entry stays until
        // cancel(notifyId) or another notification is posted under the same id.
        manager.notify(notifyId, builder(context).setContentTitle(title).setContentText(progress + "%")
                .setProgress(100, progress, false).setOngoing(true).build());
    }

    public void cancel(int notifyId) {
        manager.cancel(notifyId);
    }

    private void notify(Context context, int notifyId, String title, String text, String ticker, String link, int defaults) {
        // A null or empty link opens this package's launcher entry; anything else is parsed as a
        // URI and handed to ACTION_VIEW.
        Intent intent = TextUtils.isEmpty(link)
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        post(context, notifyId, title, text, ticker, intent, defaults);
    }

    private void post(Context context, int notifyId, String title, String text, String ticker, Intent intent, int defaults) {
        // Using notifyId as the request code keeps the PendingIntents of different notifications
        // apart, and FLAG_UPDATE_CURRENT lets a repost with the same id replace the stored Intent.
        PendingIntent pending = PendingIntent.getActivity(context, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = builder(context);
        builder.setContentTitle(title).setContentText(text).setTicker(ticker)
                .setDefaults(defaults).setAutoCancel(true).setContentIntent(pending);
        manager.notify(notifyId, builder.build());
    }

    private static Notification.Builder builder(Context context) {
        // Below O there are no channels, so the channel-less constructor is used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setSmallIcon(R.drawable.push);
    }
}

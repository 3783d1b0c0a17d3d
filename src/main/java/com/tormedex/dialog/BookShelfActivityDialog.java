/*
 * Shows a shelf notification as an alert with an image view. showNotification stores the item,
 * fills in the title, message and image, then shows the dialog. The positive button passes the
 * stored item to open, which picks the target screen from noticeType and starts it with matching
 * extras. Subclasses override open to send the user elsewhere.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.iss.app.IssActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormedex.activity.CenterDetailActivity;
import com.tormedex.activity.SpecialsActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;
import com.tormedex.pay.ui.CmRewardActivity;

/**
 * 书架弹出的活动通知：图片、标题和内容，“查看”按通知类型打开专题、奖励活动或活动网页
 */
public class BookShelfActivityDialog extends AlertDialog {

    protected final Activity activity;
    private final ImageView imageView;
    /**
     * Null until showNotification runs; the positive button reads it at click time.
     */
    private ShelfNotification notification;

    public BookShelfActivityDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        setView(imageView);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.shelf_see), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                open(notification);
            }
        });
        // A null listener makes the cancel button only dismiss the dialog.
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.shelf_cancel), (OnClickListener) null);
    }

    public void showNotification(ShelfNotification notification) {
        this.notification = notification;
        setTitle(notification.getStrTitle());
        setMessage(notification.getNoticeInfo());
        // An empty image URL hides the view so no blank space is left. A later notification with
        // an image makes it visible again, because the dialog can be reused.
        if (TextUtils.isEmpty(notification.getImageUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(notification.getImageUrl(), imageView);
        }
        show();
    }

    protected void open(ShelfNotification n) {
        Intent intent;
        // Any noticeType other than "2" or "5", an empty string included, opens the web page with
        // url.
        if ("2".equals(n.getNoticeType())) {// 专题
            intent = new Intent(activity, SpecialsActivity.class);
            intent.putExtra("id", n.getStrId());
            intent.putExtra("title", n.getStrTitle());
        } else if ("5".equals(n.getNoticeType())) {// 奖励活动
            intent = new Intent(activity, CmRewardActivity.class);
            intent.putExtra("tips", n.getStrTitle());
            intent.putExtra("desc", n.getDesc());
            intent.putExtra("url", n.getUrl());
        } else {// 活动网页
            intent = new Intent(activity, CenterDetailActivity.class);
            intent.putExtra("url", n.getUrl());
            intent.putExtra("notiTitle", n.getStrTitle());
        }
        activity.startActivity(intent);
        IssActivity.showActivity(activity);
    }
}

/*
 * Keeps the notification dialog's layout and buttons but overrides open, so "see" always starts
 * BookDetailActivity with strId as the bookId extra, whatever the noticeType.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.content.Intent;

import com.iss.app.IssActivity;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.bean.ShelfNotificationBean.ShelfNotification;

/**
 * 书架弹出的推荐书通知，“查看”打开这本书的详情
 */
public class BookShelfDetailDialog extends BookShelfActivityDialog {

    public BookShelfDetailDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void open(ShelfNotification n) {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("bookId", n.getStrId());
        activity.startActivity(intent);
        IssActivity.showActivity(activity);
    }
}

/*
 * Builds an alert dialog once, in the constructor, titled with the book's name and having a single
 * dismiss button. When recommended books are given, their names become the dialog's items, and
 * tapping one opens BookDetailActivity with that book's id. The wrapper exposes only show and
 * isShowing.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tormedex.activity.BookDetailActivity;
import com.tormedex.bean.BookAddBeanInfo;

import java.util.List;

/**
 * 连载书读到最新一章时的提示：等待更新，并列出其他连载中的书，点击看书籍详情
 */
public class FollowBookDialog {

    private final AlertDialog dialog;

    /**
     * Each element of beans is cast to BookAddBeanInfo.RecommendBookInfo, so it must be that type
     * or a subclass; a null or empty list gives a dialog with only the title and the button.
     */
    public FollowBookDialog(final Activity activity, String bookId, String bookName, final List beans) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("《" + bookName + "》已读到最新章节，更新后将在书架提示")
                .setPositiveButton("知道了", null);
        if (beans != null && beans.size() > 0) {
            String[] names = new String[beans.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = ((BookAddBeanInfo.RecommendBookInfo) beans.get(i)).bookname;
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    Intent intent = new Intent(activity, BookDetailActivity.class);
                    // which is the tapped index, in the same order as names, so beans.get(which)
                    // is the book that was tapped.
                    intent.putExtra("bookId", ((BookAddBeanInfo.RecommendBookInfo) beans.get(which)).bookid);
                    activity.startActivity(intent);
                }
            });
        }
        dialog = builder.create();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }
}

/*
 * Asks on leaving the reader whether to keep the book. Both buttons finish the host activity, and
 * only the positive one first writes the book record.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookDbUtil;

/**
 * 退出阅读时询问是否把书加入书架（isAddBook 2），然后关闭阅读器
 */
public class BookToShelfDialog {

    private final Activity activity;
    private final String bookId;

    public BookToShelfDialog(Activity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    public void show() {
        // The builder's default cancelable setting lets the back key dismiss the dialog without
        // finishing the activity.
        new AlertDialog.Builder(activity).setMessage("喜欢这本书就加入书架吧")
                .setPositiveButton("加入书架", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new BookInfo with only bookid and isAddBook 2 set is passed to
                        // BookDbUtil.updateBook; its other fields hold their defaults.
                        BookInfo book = new BookInfo();
                        book.bookid = bookId;
                        book.isAddBook = 2;
                        BookDbUtil.updateBook(activity, book);
                        activity.finish();
                    }
                })
                .setNegativeButton("不了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }
}

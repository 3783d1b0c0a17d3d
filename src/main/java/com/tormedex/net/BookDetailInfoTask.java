/*
 * Background task that fetches one book's detail and chapters from the server, returning null with
 * exception set when anything fails.
 */
package com.tormedex.net;

import android.app.Activity;
import android.view.View;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.utils.BookDbUtil;

/**
 * 取书籍详情与章节（157 接口）；书架上有这本书时按它的预置标志请求。出错时 exception 为错误信息
 */
public class BookDetailInfoTask extends NetAsyncTask<String, Void, BookInfoResBeanInfo> {

    public BookDetailInfoTask(Activity activity, View loadingLayout) {
        super(activity, true, true, loadingLayout, true);
    }

    @Override
    protected BookInfoResBeanInfo doInBackground(String... bookIds) {
        try {
            // bookIds[0] must be present. A book that is not in the shelf database is requested
            // with isDefaultBook 1.
            BookInfo shelf = BookDbUtil.getBookInfo(activity, bookIds[0]);
            return NetApi.getInstance(activity).getBookInfo(bookIds[0], shelf != null ? shelf.isdefautbook : 1);
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so exception is non-null after any
            // failure.
            exception = String.valueOf(e.getMessage());
            return null;
        }
    }
}

package com.tormedex.service;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;

/**
 * 书架：加入书架，以及章节服务用到的书架数据
 */
public class BookShelfHelper {

    /** 书架上的网络书，最近读的在前 */
    public static ArrayList<BookInfo> getSyncData(Context context) {
        ArrayList<BookInfo> books = new ArrayList<BookInfo>();
        for (BookInfo book : BookDbUtil.getShelfBooksOrderBy(context, "time")) {
            if (book.bookfrom != 2) {
                books.add(book);
            }
        }
        return books;
    }

    /** 书架上网络书的 id，以逗号分隔，最近读的在前 */
    public static String getShelfBookId(Context context) {
        ArrayList<String> ids = new ArrayList<String>();
        for (BookInfo book : getSyncData(context)) {
            ids.add(book.bookid);
        }
        return TextUtils.join(",", ids);
    }

    /** 书架预加载时付费的来源说明 */
    public static String getPayDescription(Context context) {
        return context.getString(R.string.shelf_pay_description);
    }

    /** 全书架更新的类型：本次启动的更新标志（BookUpdateService.setUpdateFlag） */
    public static int getUpdateType(Context context) {
        return BookUpdateService.updateFlag;
    }
}

package com.tormedex.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.NetworkUtils;
import com.iss.view.common.ToastUtil;

import java.util.ArrayList;

/**
 * This is the item click listener for the recent-books list. It holds the task and the list it was
 * built with.
 */
class MyBookActivity$1$1 implements AdapterView.OnItemClickListener {
    final  MyBookActivity$1 parent;
    final  ArrayList bookInfos;

    MyBookActivity$1$1(MyBookActivity$1 task, ArrayList list) {
        parent = task;
        bookInfos = list;
    }


    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Local books, with bookfrom 2, only show a toast and return early.
        if (2 == ((BookInfo) bookInfos.get(position)).bookfrom) {
            ToastUtil.showText(parent.this$0, "该图书为本地导入图书", 1);
            return;
        }
        // Opening a detail page requires a network. Without one, a network-unavailable toast is
        // shown instead.
        if (NetworkUtils.isNetworkAvailable(parent.this$0)) {
            String bookId = ((BookInfo) bookInfos.get(position)).bookid;
            Intent intent = new Intent(parent.this$0, BookDetailActivity.class);
            intent.putExtra("bookId", bookId);
            parent.this$0.startActivity(intent);
            return;
        }
        ToastUtil.showTextRes(parent.this$0, R.string.net_work_notuse, 1);
    }
}

/*
 * Builds, once in initData, a list of the locally stored books whose payRemind is 2, and hands it
 * to CancelAutoOrderAdapter. The "about" row opens AgreementActivity. initView must run before
 * initData, because initData sets the adapter on the list view found there.
 */
package com.tormedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.CancelAutoOrderAdapter;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置：关于（协议页），以及自动订购的书（取消勾选即改为每次确认）
 */
public class SettingActivity extends AbsSkinActivity {

    private ListView listView;
    private CancelAutoOrderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_setting);
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.listview_auto_order);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.setting_title);
    }

    @Override
    protected void initData() {
        // Every stored book is read through BookDbUtil.getAllBooks on the calling thread. This
        // class does not rebuild the list afterwards, so later changes appear only when initData
        // runs again.
        List<BookInfo> autoOrder = new ArrayList<BookInfo>();
        for (BookInfo book : BookDbUtil.getAllBooks(this)) {
            // Only payRemind exactly 2 qualifies; every other value is left out.
            if (book.payRemind == 2) {
                autoOrder.add(book);
            }
        }
        adapter = new CancelAutoOrderAdapter(this);
        adapter.updateData(autoOrder, true);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.textview_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AgreementActivity.class));
            }
        });
    }
}

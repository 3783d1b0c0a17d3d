/*
 * Shows a list of books passed in the starting intent, under a title formatted from the intent's
 * "key" extra, with a back button that closes the screen.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.SearchBookAdapter;
import com.tormedex.ak440622831.R;

import java.util.Arrays;

/**
 * 搜索页“查看更多”：与搜索词同一标签的书（extra "search_book_list"，标题用 "key"）；点一本打开详情
 */
public class BookstoreSearchMoreActivity extends AbsSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_bookstore_search_more);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.store_search_more, getIntent().getStringExtra("key")));
        // The extra is read as a plain Object array. When it is absent, the adapter receives null
        // rather than an empty list.
        Object[] books = (Object[]) getIntent().getSerializableExtra("search_book_list");
        SearchBookAdapter adapter = new SearchBookAdapter(this);
        adapter.setData(books == null ? null : Arrays.asList(books), true);
        ((ListView) findViewById(R.id.listview_book_more)).setAdapter(adapter);
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

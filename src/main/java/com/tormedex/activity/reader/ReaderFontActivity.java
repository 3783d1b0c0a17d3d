package com.tormedex.activity.reader;

import android.os.Bundle;
import android.widget.ListView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.ReaderFontAdapter;
import com.tormedex.utils.BookDbUtil;

/**
 * 阅读字体：列出已下载的字体，选择使用哪一个（回到阅读器时生效）
 */
public class ReaderFontActivity extends AbsSkinActivity {

    private ReaderFontAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ReaderFontAdapter(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        refresh();
    }

    /**
     * 按数据库重新列出字体
     */
    public void refresh() {
        adapter.setFonts(BookDbUtil.getReaderFonts(this), true);
    }
}

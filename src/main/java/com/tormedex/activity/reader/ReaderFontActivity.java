/*
 * Lists reader fonts by merging the fonts recorded in the database with a font list fetched from
 * the server once in onCreate. The list is first drawn from the database alone, then redrawn when
 * the server reply arrives. refresh is public so the font row handler can redraw after a download
 * finishes or the font in use changes.
 */
package com.tormedex.activity.reader;

import android.os.Bundle;
import android.widget.ListView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.adapter.ReaderFontAdapter;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetAsyncTask;
import com.tormedex.utils.BookDbUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读字体：列出已下载的字体和服务器上还没下载的字体，下载、选择使用哪一个（回到阅读器时生效）
 */
public class ReaderFontActivity extends AbsSkinActivity {

    private ReaderFontAdapter adapter;
    /**
     * Starts empty so refresh works before the server reply; the reply's list replaces it rather
     * than being merged into it.
     */
    private List<ReaderFontResBeanInfo.ReaderFontResBean> serverFonts = new ArrayList<ReaderFontResBeanInfo.ReaderFontResBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ReaderFontAdapter(this);
        listView.setAdapter(adapter);
        setContentView(listView);
        refresh();
        // On failure the exception text is stored and null is returned, so serverFonts is left as
        // it was and only database fonts stay listed.
        new NetAsyncTask<Void, Void, ReaderFontResBeanInfo>(this, false, true) {
            @Override
            protected ReaderFontResBeanInfo doInBackground(Void... params) {
                try {
                    return NetApi.getInstance(activity).getReaderFonts();
                } catch (Exception e) {
                    exception = String.valueOf(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ReaderFontResBeanInfo result) {
                super.onPostExecute(result);
                if (result != null) {
                    serverFonts = result.getFontList();
                    refresh();
                }
            }
        }.executeNew();
    }

    /**
     * 按数据库重新列出字体，后面是服务器上还没下载的
     */
    public void refresh() {
        // The database list is the one that is shown and extended, so a downloaded font wins over
        // a server entry with the same name.
        ArrayList<ReaderFontResBeanInfo.ReaderFontResBean> fonts = BookDbUtil.getReaderFonts(this);
        ArrayList<String> names = new ArrayList<String>();
        for (ReaderFontResBeanInfo.ReaderFontResBean font : fonts) {
            names.add(font.getFontName());
        }
        for (ReaderFontResBeanInfo.ReaderFontResBean font : serverFonts) {
            // Names must match exactly; for example, database {A} and server {A, B} show A from
            // the database, then B from the server.
            if (!names.contains(font.getFontName())) {
                fonts.add(font);
            }
        }
        adapter.setFonts(fonts, true);
    }
}

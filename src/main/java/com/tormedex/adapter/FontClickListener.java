package com.tormedex.adapter;

import android.view.View;

import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.utils.BookDbUtil;

/**
 * 字体行的按钮：已下载（"1"）的改为使用中，使用中（"2"）的停用、恢复默认字体
 */
class FontClickListener implements View.OnClickListener {

    private final ReaderFontAdapter adapter;
    private final ReaderFontResBeanInfo.ReaderFontResBean font;

    FontClickListener(ReaderFontAdapter adapter, ReaderFontResBeanInfo.ReaderFontResBean font) {
        this.adapter = adapter;
        this.font = font;
    }

    @Override
    public void onClick(View v) {
        if (font == null) {
            return;
        }
        if ("1".equals(font.getStatus())) {
            BookDbUtil.useReaderFont(adapter.activity, font.getFontName());
        } else if ("2".equals(font.getStatus())) {
            BookDbUtil.useReaderFont(adapter.activity, null);
        } else {
            return;
        }
        adapter.activity.refresh();
    }
}

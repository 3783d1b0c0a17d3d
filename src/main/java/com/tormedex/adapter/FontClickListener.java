/*
 * Acts on one font row according to its status. It either switches the font in use through
 * BookDbUtil and redraws the font screen, or it starts a download whose callback records the font
 * file and redraws on the UI thread. Statuses other than "0", "1" and "2" do nothing.
 */
package com.tormedex.adapter;

import android.view.View;
import android.widget.Toast;

import com.iss.view.common.ToastUtil;
import com.tormedex.activity.reader.ReaderFontActivity;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.download.DownloadTask;
import com.tormedex.net.DownLoadCallBack;
import com.tormedex.utils.BookDbUtil;

import java.io.File;

/**
 * 字体行的按钮：未下载（"0"）的下载到应用目录，已下载（"1"）的改为使用中，使用中（"2"）的停用、恢复默认字体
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
            // The font in use is recorded by name; the null below records that no downloaded font
            // is used.
            BookDbUtil.useReaderFont(adapter.activity, font.getFontName());
        } else if ("2".equals(font.getStatus())) {
            BookDbUtil.useReaderFont(adapter.activity, null);
        } else {
            if ("0".equals(font.getStatus())) {
                download(adapter.activity);
            }
            // The download and unknown statuses return before refresh; a finished download redraws
            // the list from its own callback.
            return;
        }
        adapter.activity.refresh();
    }

    private void download(final ReaderFontActivity activity) {
        // The file goes into a fonts folder under the app's private files directory and is fetched
        // from the font's url.
        new DownloadTask(0, activity, new File(activity.getFilesDir(), "fonts"), font.url, new DownLoadCallBack() {
            @Override
            public void downLoadIni() {
            }

            @Override
            public void downLoadUpdate(String dstfile, long downSize, long totalSize, double spead, int status, String errLog) {
                // On finish, the path the download reports is stored for this font name, then the
                // list is redrawn by a runnable posted to the UI thread.
                if (status == DownloadTask.STATUS_FINISH) {
                    BookDbUtil.addReaderFont(activity, font.getFontName(), dstfile);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.refresh();
                        }
                    });
                } else if (status == DownloadTask.STATUS_ERROR) {
                    ToastUtil.show(activity, "字体下载失败", Toast.LENGTH_SHORT);
                }
            }
        }).start();
    }
}

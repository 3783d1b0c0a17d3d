/*
 * Downloads one fixed file through the DownloadManager singleton and shows the reported percent on
 * a progress bar. At startup it looks up a saved TaskInfo for the target path. If that record
 * shows progress, it relabels the download button and, when the manager says the path can resume,
 * starts the download again at once. The pause button hands the current taskInfo to the manager.
 */
package com.tormedex.activity.test;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.TaskInfo;
import com.tormedex.download.DownloadManager;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.utils.BookDbUtil;

import java.io.File;

public class DownloadMangeTest extends AbsSkinActivity implements View.OnClickListener {
    ProgressBar progressBar;
    Button button_download;
    private Button buttton_pause;
    String url = NetConfigUtils.getBaseUrl() + "/files/pubres/apk/1001.google.apk";
    /**
     * Fixed target path under external storage; it is also the key used to look up the saved
     * TaskInfo.
     */
    String filePath = Environment.getExternalStorageDirectory() + File.separator + ".ishugui/" + "1221233" + ".apk";
    private TaskInfo taskInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dowload_manage_test);
    }

    @Override
    protected void initData() {
        taskInfo = BookDbUtil.getTaskInfo(this, filePath);
        // A progress of 0 is treated the same as having no record, so the button keeps its initial
        // label.
        if (taskInfo != null && taskInfo.getDownloadProgress() != 0) {
            button_download.setText("继续下载");
            progressBar.setProgress(taskInfo.getDownloadProgress());
            if (DownloadManager.getInstance().canResume(taskInfo.getSavePath())) {
                downloadFile();
            }
        }
    }

    private void downloadFile() {
        // The returned TaskInfo replaces the stored one, so a later pause refers to the newest
        // task.
        taskInfo = DownloadManager.getInstance().download(this, true, url, filePath, new DownloadManager.ResultCallBack() {

            @Override
            public void onProgress(long percent) {
                // The percent is cast to int for the ProgressBar.
                progressBar.setProgress((int) percent);
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStart() {

            }
        });
    }

    @Override
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.app_progress);
        buttton_pause = (Button) findViewById(R.id.buttton_pause);
        button_download = (Button) findViewById(R.id.button_download);
    }

    @Override
    protected void setListener() {
        buttton_pause.setOnClickListener(this);
        button_download.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.buttton_pause == id) {
            // Passes whatever taskInfo holds, which is null if there was no saved record and no
            // download has started yet.
            DownloadManager.getInstance().pause(taskInfo);
        } else if (R.id.button_download == id) {
            downloadFile();
        }
    }
}

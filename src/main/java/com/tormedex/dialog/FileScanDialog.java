/*
 * Wraps the dialog_file_scan layout in a BaseDialog whose one wired control closes it; the view
 * and data hooks are empty.
 */
package com.tormedex.dialog;

import android.content.Context;
import android.view.View;

import com.iss.app.BaseDialog;
import com.tormedex.ak440622831.R;

/**
 * 本地导入扫描中的等待框；“取消”关闭对话框，关闭时由调用方的 OnDismissListener 停止扫描
 */
public class FileScanDialog extends BaseDialog {

    public FileScanDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_file_scan);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_localupload_dialog_cancal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through dismiss, so a dismiss listener set by the caller also sees a
                // cancel.
                dismiss();
            }
        });
    }
}

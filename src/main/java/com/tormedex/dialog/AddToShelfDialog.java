/*
 * Shows the add-to-shelf layout and cannot be cancelled with back, so its owner must dismiss it.
 * The three BaseDialog setup hooks do nothing.
 */
package com.tormedex.dialog;

import android.content.Context;

import com.iss.app.BaseDialog;
import com.tormedex.ak440622831.R;

/**
 * 本地书籍导入书架时的等待框
 */
public class AddToShelfDialog extends BaseDialog {

    public AddToShelfDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_add_to_shelf);
        setCancelable(false);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setListener() {
    }
}

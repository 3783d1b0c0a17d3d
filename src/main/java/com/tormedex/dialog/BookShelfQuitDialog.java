/*
 * Shows the shelf's exit confirmation. The message is a string resource passed through
 * AppInfoUtils.replaceAppInfo, and both buttons share one click handler that closes the dialog and
 * exits the app only for the OK button.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.iss.app.BaseDialog;
import com.tormedex.ak440622831.R;
import com.tormedex.common.BookNavigator;
import com.tormedex.utils.AppInfoUtils;

/**
 * 退出确认：“退出”关闭应用，“取消”回到书架
 */
public class BookShelfQuitDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;

    public BookShelfQuitDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);
        this.activity = activity;
        setContentView(R.layout.dialog_bookshelf_quit);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.textview_quit_message)).setText(
                AppInfoUtils.replaceAppInfo(activity, activity.getString(R.string.shell_quit_message)));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.button_quit_ok).setOnClickListener(this);
        findViewById(R.id.button_quit_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed before BookNavigator.exitApp runs. For the cancel button, closing
        // is the only action.
        dismiss();
        if (v.getId() == R.id.button_quit_ok) {
            BookNavigator.exitApp(activity, true);
        }
    }
}

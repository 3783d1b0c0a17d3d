/*
 * Shows the timed sleep notice, which closes itself 30 seconds after show() unless closed earlier.
 * While it is on screen auto reading is stopped, and dismissing it restarts auto reading only when
 * show() was what stopped it.
 */
package com.tormedex.activity.reader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.tormedex.ak440622831.R;
import com.iss.app.BaseDialog;

/**
 * 定时休眠提示
 *
 */
@SuppressLint("ViewConstructor")
public class ReaderSleepDialog extends BaseDialog {
    private AbsScreenControlActivity mActivity;
    /**
     * Set only in show() when auto mode was running, and cleared in dismiss().
     */
    private boolean isInAutoMode;//是否在自动阅读模式下

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any message closes the dialog; show() posts code 1 after 30 seconds.
            dismiss();
        }
    };

    public ReaderSleepDialog(AbsScreenControlActivity context) {
        super(context, R.style.dialog_normal);
        this.mActivity = context;
        setContentView(R.layout.a_dialog_sleep);
        setProperty(1, 1);
    }

    @Override
    public void show() {
        super.show();
        handler.sendEmptyMessageDelayed(1, 30 * 1000);
        if (ReaderAutoMode.getIns(mActivity).isAutoMode()) {
            isInAutoMode = true;
            ReaderAutoMode.getIns(mActivity).stopAutoMode();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removing the pending message keeps an early close from being followed by another dismiss
        // 30 seconds after show().
        handler.removeMessages(1);
        // Auto reading that show() stopped restarts once.
        if (isInAutoMode) {
            isInAutoMode = false;
            ReaderAutoMode.getIns(mActivity).reStartAutoMode();
        }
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

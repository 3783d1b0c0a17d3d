/*
 * Spinner-and-text wait dialog whose show can be put off. A positive delay posts the real show to
 * a handler, and dismiss cancels that post. For example, with a 500 ms delay and a dismiss at 200
 * ms, the dialog never appears.
 */
package com.tormedex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待框：转圈加提示文字，可延迟显示
 */
public class LoadingDialog extends Dialog {

    private final TextView textMessage;
    /**
     * Created on the constructing thread's looper, so the dialog must be built on a thread that
     * has one, normally the UI thread.
     */
    private final Handler handler = new Handler();
    private long showDelay = 0;

    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            // Calls the superclass show directly, which skips the delay logic in the overriding
            // show.
            LoadingDialog.super.show();
        }
    };

    public LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(30, 30, 30, 30);
        layout.addView(new ProgressBar(activity));
        textMessage = new TextView(activity);
        textMessage.setPadding(20, 0, 0, 0);
        layout.addView(textMessage);
        setContentView(layout);
    }

    /**
     * @param delay 调用 show 之后多久才显示，毫秒
     */
    public void setShowDelay(long delay) {
        showDelay = delay;
    }

    public void setMessage(CharSequence msg) {
        textMessage.setText(msg);
    }

    @Override
    public void show() {
        // Dropping any pending post first keeps repeated show calls from queuing several delayed
        // shows.
        handler.removeCallbacks(showTask);
        if (showDelay > 0) {
            handler.postDelayed(showTask, showDelay);
        } else {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(showTask);
        super.dismiss();
    }
}

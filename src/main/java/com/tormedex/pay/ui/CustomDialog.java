/*
 * Builds small waiting dialogs in code, without a layout file. Each dialog is a LinearLayout,
 * horizontal by default, that holds an optional spinner and an optional message, with no window
 * title. The two factories differ only in whether the spinner is shown.
 */
package com.tormedex.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 支付界面的等待框
 */
public class CustomDialog extends Dialog {

    /**
     * Private, so callers go through the factories. The padding values are raw pixels, not dp.
     */
    private CustomDialog(Context context, String msg, boolean cancelable, boolean spinner) {
        super(context);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(30, 30, 30, 30);
        if (spinner) {
            layout.addView(new ProgressBar(context));
        }
        // An empty message adds no text view, so a dialog without the spinner then shows only
        // padding.
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setPadding(20, 0, 0, 0);
            text.setText(msg);
            layout.addView(text);
        }
        setContentView(layout);
        setCancelable(cancelable);
    }

    public static CustomDialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        return new CustomDialog(context, msg, cancelable, true);
    }

    /**
     * 订购提示倒计时期间的等待框：只有文字
     */
    public static CustomDialog createEnterOrderLoadingDialog(Context context, String msg, boolean cancelable) {
        return new CustomDialog(context, msg, cancelable, false);
    }
}

/*
 * Shared title-bar setup for the payment screens. It sets the title text and wires the back button
 * in the activity's content view, and does each only when that view is found.
 */
package com.tormedex.pay.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.tormedex.ak440622831.R;

/**
 * 支付界面的公共方法
 */
public class AkpayUtilCommon {

    /**
     * 设置标题栏：标题文字和返回按钮，back 为空时返回键关闭界面
     */
    public static void setTitleLayout(final Activity activity, String title, View.OnClickListener back) {
        TextView titleText = (TextView) activity.findViewById(R.id.title_text);
        if (titleText != null) {
            titleText.setText(title);
        }
        View btnBack = activity.findViewById(R.id.btn_back);
        if (btnBack != null) {
            // With no listener given, the button calls the activity's own onBackPressed, so the
            // button and the back key do the same thing.
            btnBack.setOnClickListener(back != null ? back : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }
}

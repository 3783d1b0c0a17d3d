/*
 * Shows a reading reminder that counts down about three seconds on screen and then closes itself;
 * tapping the confirm text closes it early. The checkbox stores the reminder setting at once: 2
 * when checked, 1 when cleared. Closing by any route cancels the countdown.
 */
package com.tormedex.activity.reader;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tormedex.ak440622831.R;
import com.tormedex.utils.AppConfigManager;
import com.iss.app.BaseDialog;

/**
 *
 * 阅读提醒提示框
 *
 */
public class ReaderReadRemindDialog extends BaseDialog {

    private CheckBox checkbox_read_remind;
    private TextView textview_i_know;
    TextView textview_dismiss_time;
    ReaderActivity mActivity;
    CountDownTimer timer;


    public ReaderReadRemindDialog(ReaderActivity mContext) {
        super(mContext, R.style.dialog_normal);
        this.mActivity = mContext;
        setContentView(R.layout.a_dialog_read_remind);
        setProperty(1, 1);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelled after each dismissal, so an early close stops the remaining ticks and the
        // later onFinish.
        timer.cancel();
    }

    @Override
    protected void initData() {
        setCanceledOnTouchOutside(true);
        // 3100 ms instead of 3000 keeps the first whole-second reading at 3, because the first
        // tick comes slightly after the start; ticks at roughly 3100, 2100 and 1100 ms remaining
        // show 3, 2 and 1.
        timer = new CountDownTimer(3100, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 2100 ms remaining shows 2.
                textview_dismiss_time.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                dismiss();
            }
        }.start();

    }

    @Override
    protected void initView() {
        checkbox_read_remind = (CheckBox) findViewById(R.id.checkbox_read_remind);
        textview_i_know = (TextView) findViewById(R.id.textview_i_know);
        textview_dismiss_time = (TextView) findViewById(R.id.textview_dismiss_time);
    }

    @Override
    protected void setListener() {


        checkbox_read_remind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    AppConfigManager.getInstance(mActivity).setReadRemind(2);
                } else {
                    AppConfigManager.getInstance(mActivity).setReadRemind(1);
                }
            }
        });

        textview_i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}

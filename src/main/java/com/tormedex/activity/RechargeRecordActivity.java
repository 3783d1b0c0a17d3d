/*
 * Static screen that only sets its title and closes on the back button. No data is loaded here.
 */
package com.tormedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;

/**
 * 充值记录：充值都经支付 SDK，应用里不留记录，这里只有标题和“暂无充值记录”
 */
public class RechargeRecordActivity extends AbsSkinActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_recharge_record);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.recharge_record_title);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

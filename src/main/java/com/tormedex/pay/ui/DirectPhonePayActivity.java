/*
 * Phone login screen. The user enters an SMS verification code, which is added to the request map
 * passed in under the "params" extra and sent through UtilDzpay as a one-key action. A code caught
 * by KeyReceiver is filled in when the screen resumes with an empty field. When the result
 * arrives, the waiting dialog closes, the shared Observer handling runs with
 * MoreLoginActivity.listener, and the screen finishes whatever the outcome.
 */
package com.tormedex.pay.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dzpay.bean.Action;
import com.dzpay.bean.MsgResult;
import com.iss.view.common.ToastUtil;
import com.tormedex.AbsSkinActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;

import java.util.HashMap;

/**
 * 手机号登录：填写短信验证码后登录（"errCode" 为 10400 时为快速支付）
 */
public class DirectPhonePayActivity extends AbsSkinActivity {

    private HashMap params;
    private EditText input_code;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra becomes an empty map, so the put in the click handler always has a map
        // to write to.
        params = (HashMap) getIntent().getSerializableExtra("params");
        if (params == null) {
            params = new HashMap();
        }
        setContentView(R.layout.akpay_direct_phone_pay);
    }

    @Override
    protected void initView() {
        AkpayUtilCommon.setTitleLayout(this, getString(R.string.akpay_go_login_phone), null);
        input_code = (EditText) findViewById(R.id.input_code);
    }

    @Override
    protected void initData() {
        setSwipeBackEnable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an empty field is filled, so a code the user typed is not overwritten. lastKey
        // holds the latest code seen by any KeyReceiver.
        if (TextUtils.isEmpty(input_code.getText()) && !TextUtils.isEmpty(KeyReceiver.lastKey)) {
            input_code.setText(KeyReceiver.lastKey);
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = input_code.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(DirectPhonePayActivity.this, "请输入验证码", Toast.LENGTH_SHORT);
                    return;
                }
                // The same map object is reused, so a second attempt replaces the earlier
                // "verify_code".
                params.put("verify_code", code);
                showDialog();
                UtilDzpay.getDefault(DirectPhonePayActivity.this).executeByCode(DirectPhonePayActivity.this, params,
                        Action.ONEKEY.actionCode(), new Observer(DirectPhonePayActivity.this, MoreLoginActivity.listener, Action.ONEKEY) {
                            @Override
                            public void handleMsg(MsgResult result) {
                                // The dialog is closed before the shared handling runs, and the
                                // activity finishes only after that handling.
                                dissMissDialog();
                                super.handleMsg(result);
                                finish();
                            }
                        });
            }
        });
    }
}

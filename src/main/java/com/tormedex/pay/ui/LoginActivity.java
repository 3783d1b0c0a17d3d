/*
 * Account-and-password login. Before the parent MoreLoginActivity runs onCreate, it puts an empty
 * "params" map into the Intent if there is none and sets "login_type" to 1.
 */
package com.tormedex.pay.ui;

import android.os.Bundle;

import java.util.HashMap;

/**
 * 已有帐号登录：帐号密码登录界面
 */
public class LoginActivity extends MoreLoginActivity {

    /**
     * 自动解锁等同步请求用的验证码接收
     */
    public static KeyReceiver initKeyReceiver = new KeyReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras are set before super.onCreate so that the parent already sees them there.
        if (getIntent().getSerializableExtra("params") == null) {
            getIntent().putExtra("params", new HashMap());
        }
        getIntent().putExtra("login_type", 1);
        super.onCreate(savedInstanceState);
    }
}

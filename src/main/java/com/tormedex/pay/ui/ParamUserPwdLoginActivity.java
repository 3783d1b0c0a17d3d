/*
 * Starts this MoreLoginActivity screen with the given request map, or an empty one for null, under
 * "params", and with "login_type" set to 1, the same extras LoginActivity fills in.
 */
package com.tormedex.pay.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * 用户名密码登录（带请求参数）
 */
public class ParamUserPwdLoginActivity extends MoreLoginActivity {

    public static void start(Activity activity, HashMap params) {
        Intent intent = new Intent(activity, ParamUserPwdLoginActivity.class);
        intent.putExtra("params", params != null ? params : new HashMap());
        intent.putExtra("login_type", 1);
        activity.startActivity(intent);
    }
}

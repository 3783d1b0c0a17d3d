/*
 * Process-wide singleton that holds the application context and registers at most one KeyReceiver
 * for SMS_RECEIVED broadcasts.
 */
package com.tormedex.pay.ui;

import android.content.Context;
import android.content.IntentFilter;

/**
 * 支付界面用到的系统服务
 */
public class UtilPay {

    private static UtilPay instance;
    private final Context context;
    private KeyReceiver keyReceiver;

    private UtilPay(Context context) {
        // Keeping the application context means the activity passed to the first getInstance call
        // is not held.
        this.context = context.getApplicationContext();
    }

    public static synchronized UtilPay getInstance(Context context) {
        if (instance == null) {
            instance = new UtilPay(context);
        }
        return instance;
    }

    /**
     * 注册验证码短信的接收（一次）
     */
    public synchronized void regisKwVerifyMsgReceiver() {
        // The null check makes repeated calls register the receiver only once.
        if (keyReceiver == null) {
            keyReceiver = new KeyReceiver();
            context.registerReceiver(keyReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
    }
}

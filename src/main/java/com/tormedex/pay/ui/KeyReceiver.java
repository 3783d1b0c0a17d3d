/*
 * Receives incoming SMS broadcasts and decodes each PDU in the "pdus" extra. It keeps the first
 * run of four to six digits in a message body in the static lastKey, where screens that need a
 * verification code read it.
 */
package com.tormedex.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 验证码短信的接收：取出短信中的验证码
 */
public class KeyReceiver extends BroadcastReceiver {

    /**
     * 同步请求结果中状态码的键
     */
    public static final String KEY_STATUSCODE = "status_code";

    /**
     * Matches the first run of digits and takes up to six of it. For "12345678" the match is
     * "123456".
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,6}");

    /**
     * 最近收到的验证码
     */
    public static String lastKey = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        Object[] pdus = extras == null ? null : (Object[]) extras.get("pdus");
        if (pdus == null) {
            return;
        }
        // Messages are scanned in order, so when several carry digits the last one wins. A message
        // without a match leaves lastKey as it was.
        for (Object pdu : pdus) {
            Matcher m = CODE.matcher(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
            if (m.find()) {
                lastKey = m.group();
            }
        }
    }
}

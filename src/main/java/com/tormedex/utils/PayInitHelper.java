/*
 * Registers the payment SDK's pay-result receiver against the given context through the SDK's
 * default instance.
 */
package com.tormedex.utils;

import android.content.Context;

import com.dzpay.recharge.api.UtilRecharge;

/**
 * 支付 SDK 的初始化：注册支付结果的接收（一次，退出时由主界面注销）
 */
public class PayInitHelper {

    public static void init(Context context) {
        UtilRecharge.getDefault().registerMyEPayReceiver(context);
    }
}

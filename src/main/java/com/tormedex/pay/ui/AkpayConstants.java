/*
 * Broadcasts a recharge result as an Intent with UtilRecharge's ACTION_EPAY action, carrying the
 * integer result type under "type" and the text under "desc".
 */
package com.tormedex.pay.ui;

import android.content.Context;
import android.content.Intent;

import com.dzpay.recharge.api.UtilRecharge;

/**
 * 支付界面的常量与广播
 */
public class AkpayConstants {

    /**
     * 发出 RDO 充值结果广播：type 结果类型（2 用户返回，13 缺少订购地址），desc 说明
     */
    public static void rdoSendBroadcast(Context context, int type, String desc) {
        Intent intent = new Intent(UtilRecharge.ACTION_EPAY);
        intent.putExtra("type", type);
        intent.putExtra("desc", desc);
        context.sendBroadcast(intent);
    }
}

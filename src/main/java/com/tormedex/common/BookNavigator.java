package com.tormedex.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tormedex.utils.AppConfigManager;

/**
 * 页面间的跳转与判断
 */
public class BookNavigator {

    /**
     * 订购页是否显示“自动购买”：只有余额支付（payWay 2）的图书按 payRemind 自动购买
     */
    public static boolean isAutoOrderVisible(Context context) {
        return AppConfigManager.getInstance(context).getPayWay() == 2;
    }

    /**
     * 是否建议切换到 GSM 网络后短信登录：手机在 4G（LTE）网络上时
     */
    public static boolean shouldSuggestGsm(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Adapts the pay library's Observer for recharge requests by forwarding the context and listener
 * to its constructor.
 */
package com.tormedex.recharge;

import android.content.Context;

import com.dzpay.recharge.bean.RechargeAction;
import com.tormedex.pay.Listener;
import com.tormedex.pay.Observer;

/**
 * 充值请求的观察者：结果（RechargeMsgResult）在主线程交给监听
 */
public class RechargeObserver extends Observer {

    public RechargeObserver(Context context, Listener listener, RechargeAction rechargeAction) {
        super(context, listener, null);
    }
}

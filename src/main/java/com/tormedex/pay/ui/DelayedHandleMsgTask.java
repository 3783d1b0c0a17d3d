/*
 * Runnable that holds one order result and later hands it to handleMyMsg on the EnterOrderActivity
 * stored in the observer's context field.
 */
package com.tormedex.pay.ui;

import com.dzpay.bean.MsgResult;

/**
 * 延时处理订购结果
 */
class DelayedHandleMsgTask implements Runnable {

    private final EnterOrderActivity.OrderObserver observer;
    private final MsgResult msgResult;

    DelayedHandleMsgTask(EnterOrderActivity.OrderObserver observer, MsgResult msgResult) {
        this.observer = observer;
        this.msgResult = msgResult;
    }

    /**
     * The cast fails if the observer's context is not an EnterOrderActivity.
     */
    @Override
    public void run() {
        ((EnterOrderActivity) observer.context).handleMyMsg(msgResult);
    }
}

/*
 * Receives the outcome of a recharge: success with its result, payment failure, or user
 * cancellation.
 */
package com.tormedex.fragment;

import com.dzpay.recharge.bean.RechargeMsgResult;

/**
 * 充值结果
 */
public interface OnRechargeListener {

    void rechargeSuccess(RechargeMsgResult rechargeMsgResult);

    void rechargePayfail();

    void rechargePayCancel();
}

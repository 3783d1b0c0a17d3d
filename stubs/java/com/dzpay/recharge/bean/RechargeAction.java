/*
 * Stand-in for the recharge SDK's request kinds (com.dzpay.recharge.bean.RechargeAction): the SDK
 * can't be had. PAY: buy with the balance; RECHARGE: top the balance up; the rest: account requests.
 */
package com.dzpay.recharge.bean;

public enum RechargeAction {
    PAY, RECHARGE, LOGIN, PAY_STATE, USER_INFO, REGISTER
}

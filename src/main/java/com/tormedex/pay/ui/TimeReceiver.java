/*
 * Holds the success status code, equal to MsgResult.SUCCESS, for checking request results.
 */
package com.tormedex.pay.ui;

import com.dzpay.bean.MsgResult;

/**
 * 同步请求的状态码
 */
public class TimeReceiver {

    public static final int STATUSCODE_SUCCESS = MsgResult.SUCCESS;
}

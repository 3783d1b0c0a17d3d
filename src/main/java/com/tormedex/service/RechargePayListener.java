/*
 * Pay listener for recharge purchases: it passes a null pay URL and false for isWholeBook, and
 * leaves the rest to PayResultListener.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;

/**
 * 充值方式购买章节的结果
 */
class RechargePayListener extends PayResultListener {

    RechargePayListener(PerpareDataService service, ArrayList callbacks, CatelogInfo chapter,
            PerpareDataService.PayCallback callback, String from) {
        super(service, callbacks, chapter, callback, null, from, false);
    }
}

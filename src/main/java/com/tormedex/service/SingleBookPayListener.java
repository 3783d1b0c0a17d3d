/*
 * Pay listener for whole-book purchases; it passes true as the isWholeBook flag that
 * PayResultListener hands to handlePayResult.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;

/**
 * 整本书购买的结果，按整本保存
 */
class SingleBookPayListener extends PayResultListener {

    SingleBookPayListener(PerpareDataService service, ArrayList callbacks, CatelogInfo chapter,
            PerpareDataService.PayCallback callback, String payUrl, String from) {
        super(service, callbacks, chapter, callback, payUrl, from, true);
    }
}

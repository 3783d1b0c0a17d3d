/*
 * Like the other pay listeners without callbacks: a null list, false for isWholeBook, and
 * PayResultListener's handling.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

class TwentyChaptersPayListener extends PayResultListener {

    TwentyChaptersPayListener(PerpareDataService service, CatelogInfo chapter, PerpareDataService.PayCallback callback,
            String payUrl, String from) {
        super(service, null, chapter, callback, payUrl, from, false);
    }
}

/*
 * Pay listener that hands PayResultListener the waiting callbacks and pay URL, and passes false as
 * the isWholeBook flag that goes on to handlePayResult.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;

class ChapterPayListener extends PayResultListener {

    ChapterPayListener(PerpareDataService service, ArrayList callbacks, CatelogInfo chapter,
            PerpareDataService.PayCallback callback, String payUrl, String from) {
        super(service, callbacks, chapter, callback, payUrl, from, false);
    }
}

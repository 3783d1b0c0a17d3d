/*
 * Pay callback used for background purchases that only writes the outcome to the log.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.utils.LogUtil;

import java.util.Map;

/**
 * 后台自动购买的结果，只记录日志（购买结果已由支付监听保存）
 */
class CheckPayChapterCallback implements PerpareDataService.PayCallback {

    final CatelogInfo chapter;
    final String from;

    CheckPayChapterCallback(PerpareDataService service, CatelogInfo chapter, String from) {
        this.chapter = chapter;
        this.from = from;
    }

    @Override
    public void onComplete() {
        // chapter can be null, as ScanSingleChapterPayCallback passes, so the key falls back to an
        // empty string.
        LogUtil.info("pay complete: " + (chapter == null ? "" : chapter.getKey()) + ", from=" + from);
    }

    @Override
    public void onError(Map extra, String errormsg) {
        LogUtil.info("pay fail: " + (chapter == null ? "" : chapter.getKey()) + ", " + errormsg);
    }
}

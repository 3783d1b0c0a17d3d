/*
 * Logging-only callback with no chapter and no origin, so its log lines carry empty keys.
 */
package com.tormedex.service;

/**
 * 扫描时内容异常的单章重新购买的结果
 */
class ScanSingleChapterPayCallback extends CheckPayChapterCallback {

    ScanSingleChapterPayCallback(PerpareDataService service) {
        super(service, null, null);
    }
}

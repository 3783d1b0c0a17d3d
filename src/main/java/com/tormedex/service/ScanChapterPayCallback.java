/*
 * Same logging-only behavior as CheckPayChapterCallback, keeping the chapter and origin for the
 * log line.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

/**
 * 扫描时内容异常的章节重新购买的结果
 */
class ScanChapterPayCallback extends CheckPayChapterCallback {

    ScanChapterPayCallback(PerpareDataService service, CatelogInfo chapter, String from) {
        super(service, chapter, from);
    }
}

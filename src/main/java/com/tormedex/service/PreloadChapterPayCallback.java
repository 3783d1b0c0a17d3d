/*
 * Behaves exactly as PreloadSingleChapterPayCallback, which receives the chapters list, download
 * callback and chapter given here.
 */
package com.tormedex.service;

import com.tormedex.bean.CatelogInfo;

import java.util.ArrayList;

/**
 * 下载的章节内容异常、按书籍订阅状态重新购买后的结果
 */
class PreloadChapterPayCallback extends PreloadSingleChapterPayCallback {

    PreloadChapterPayCallback(PerpareDataService service, ArrayList chapters,
            PerpareDataService.DownloadCallback callback, CatelogInfo chapter, String payDec) {
        super(service, chapters, callback, chapter);
    }
}

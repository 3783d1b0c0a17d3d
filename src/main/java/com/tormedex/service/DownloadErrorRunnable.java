/*
 * Reports a download error map by inheriting ErrorLogRunnable, which sends it to the server when
 * run.
 */
package com.tormedex.service;

import android.content.Context;

import java.util.Map;

/**
 * 上报章节下载错误
 */
class DownloadErrorRunnable extends ErrorLogRunnable {

    DownloadErrorRunnable(PerpareDataService service, Map map, Context context) {
        super(map, context);
    }
}

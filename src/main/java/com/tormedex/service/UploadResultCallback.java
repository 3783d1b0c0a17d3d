/*
 * Logs the upload outcome and stops the given service whether or not the upload succeeded.
 */
package com.tormedex.service;

import android.app.Service;

import com.tormedex.utils.ErrorReportUtil;
import com.tormedex.utils.LogUtil;

/**
 * 报告上传完后结束发报告的服务
 */
class UploadResultCallback implements ErrorReportUtil.ReportCallback {

    private final Service service;

    UploadResultCallback(Service service) {
        this.service = service;
    }

    @Override
    public void onResult(boolean success) {
        LogUtil.log("upload result: " + success);
        service.stopSelf();
    }
}

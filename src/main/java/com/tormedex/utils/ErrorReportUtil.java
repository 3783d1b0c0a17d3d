/*
 * Sends an error report through NetApi on a new thread and posts the outcome to the main thread.
 * The report counts as a success only when the reply holds a "pub" object whose status is the
 * string "0". A missing pub, any other status or any exception counts as failure.
 */
package com.tormedex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormedex.net.NetApi;

import org.json.JSONObject;

/**
 * 把错误报告发给服务器（在后台线程中），结果在主线程上交给回调
 */
public class ErrorReportUtil {

    public interface ReportCallback {
        void onResult(boolean success);
    }

    /**
     * @param type     报告的类型
     * @param callback 可以为 null
     */
    public static void report(final Context context, final String type, final String msg, final ReportCallback callback) {
        // The handler is made on the caller's thread but bound to the main looper, so the callback
        // runs on the UI thread whichever thread called report.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    JSONObject reply = NetApi.getInstance(context).sendErrorReport(type, msg);
                    JSONObject pub = reply.optJSONObject("pub");
                    ok = pub != null && "0".equals(pub.optString("status"));
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
                // The result is copied into a final local so the inner Runnable can capture it.
                final boolean success = ok;
                // With a null callback the report is still sent; only the result is dropped.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(success);
                        }
                    });
                }
            }
        }.start();
    }
}

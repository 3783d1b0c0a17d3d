/*
 * Sends one error report to the server, using the map's errorCode entry as the type and the whole
 * map, as JSON, as the body.
 */
package com.tormedex.service;

import android.content.Context;

import com.tormedex.net.NetApi;
import com.tormedex.utils.LogUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * 把错误日志上报服务器：类型为错误码，内容为整个 map
 */
class ErrorLogRunnable implements Runnable {

    final Map map;
    final Context context;

    ErrorLogRunnable(Map map, Context context) {
        this.map = map;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The errorCode entry must be a String; a bad cast, like any network failure, is
            // caught and only logged.
            NetApi.getInstance(context).sendErrorReport((String) map.get("errorCode"), new JSONObject(map).toString());
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}

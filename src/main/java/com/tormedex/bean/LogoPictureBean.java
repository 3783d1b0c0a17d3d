/*
 * Parses the loading page reply by copying fields straight from the object parsePub returns into
 * public fields.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 103 接口（loading 页）的回复
 */
public class LogoPictureBean extends BaseBean {

    public String severIp;
    public int appPayWay;
    public String userId;
    public String beginTime;
    public String endTime;
    public String url;
    public String action;

    public LogoPictureBean parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        // The null fallback leaves severIp null when the key is absent, unlike the other strings,
        // which default to empty.
        severIp = pri.optString("severIp", null);
        // optInt gives 0 when the key is missing or not a number.
        appPayWay = pri.optInt("appPayWay");
        userId = pri.optString("userId");
        beginTime = pri.optString("beginTime");
        endTime = pri.optString("endTime");
        url = pri.optString("url");
        action = pri.optString("action");
        return this;
    }
}

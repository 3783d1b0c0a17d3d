/*
 * Reads an upgrade-check reply. The update fields come through parseUpdate, then
 * activityLastModify and awardStatus come from the same object parsePub returned, both via
 * optString, so absent keys give empty strings.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 升级检查（102 接口）的回复
 */
public class UpdateAppBean extends AppUpdate {

    private String activityLastModify;
    private String awardStatus;

    public UpdateAppBean parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        parseUpdate(pri);
        activityLastModify = pri.optString("activityLastModify");
        awardStatus = pri.optString("awardStatus");
        return this;
    }

    public String getActivityLastModify() {
        return activityLastModify;
    }

    public String getAwardStatus() {
        return awardStatus;
    }
}

package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 升级检查（102 接口）的回复
 */
public class UpdateAppBean extends AppUpdate {

    private String existNewVersion;
    private String activityLastModify;
    private String awardStatus;

    public UpdateAppBean parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        existNewVersion = pri.optString("existNewVersion");
        updateURL = pri.optString("updateURL");
        updateVersion = pri.optString("version");
        updateDesc = pri.optString("updateDesc");
        mustUpdate = pri.optString("mustUpdate");
        activityLastModify = pri.optString("activityLastModify");
        awardStatus = pri.optString("awardStatus");
        return this;
    }

    /** "0" 有新版本 */
    public String existNewVersion() {
        return existNewVersion;
    }

    public String getActivityLastModify() {
        return activityLastModify;
    }

    public String getAwardStatus() {
        return awardStatus;
    }
}

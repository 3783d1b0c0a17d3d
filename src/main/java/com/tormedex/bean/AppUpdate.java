/*
 * Holds the update fields of a reply; parseUpdate copies four values from a reply's pri object,
 * and missing keys become empty strings because optString returns an empty string for absent keys.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 新版本的信息（注册与升级检查的回复都带着）
 */
public class AppUpdate extends BaseBean {

    private String existNewVersion;
    private String updateURL;
    private String updateVersion;
    private String mustUpdate;

    protected void parseUpdate(JSONObject pri) {
        existNewVersion = pri.optString("existNewVersion");
        updateURL = pri.optString("updateURL");
        // The key in the reply is version, not updateVersion.
        updateVersion = pri.optString("version");
        mustUpdate = pri.optString("mustUpdate");
    }

    /** "0" 有新版本 */
    public String existNewVersion() {
        return existNewVersion;
    }

    public String getUpdateURL() {
        return updateURL;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    /** "1" 强制更新 */
    public String getMustUpdate() {
        return mustUpdate;
    }
}

package com.tormedex.bean;

/**
 * 新版本的信息
 */
public class AppUpdate extends BaseBean {

    protected String updateURL;
    protected String updateVersion;
    protected String updateDesc;
    protected String mustUpdate;

    public String getUpdateURL() {
        return updateURL;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    /** "1" 强制更新 */
    public String getMustUpdate() {
        return mustUpdate;
    }
}

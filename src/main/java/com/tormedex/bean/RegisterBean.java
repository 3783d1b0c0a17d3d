/*
 * Reads a registration reply. parseUpdate first takes the update fields from the object parsePub
 * returns, then parseJSON copies the account, balance and level fields from that same object.
 * Every field goes through optString, so a missing key leaves an empty string rather than null.
 * Returning this lets a caller parse and read in one expression.
 */
package com.tormedex.bean;

import org.json.JSONObject;

/**
 * 注册（101 接口）的回复，带着新版本的信息
 */
public class RegisterBean extends AppUpdate {

    public String basicUrl;
    public String phoneNum;
    private String userId;
    private String rversion;
    private String reloadNumM;
    private String reloadNumS;
    private String channelFee;
    private String remainSum;
    private String pirceUnit;
    private String levelNo;
    private String levelName;

    public RegisterBean parseJSON(JSONObject root) {
        // parsePub is called once, and its result is shared by parseUpdate and the field reads
        // below.
        JSONObject pri = parsePub(root);
        parseUpdate(pri);
        basicUrl = pri.optString("basicUrl");
        phoneNum = pri.optString("phoneNum");
        userId = pri.optString("userId");
        rversion = pri.optString("rversion");
        reloadNumM = pri.optString("reloadNumM");
        reloadNumS = pri.optString("reloadNumS");
        channelFee = pri.optString("channelFee");
        remainSum = pri.optString("remainSum");
        pirceUnit = pri.optString("pirceUnit");
        levelNo = pri.optString("levelNo");
        levelName = pri.optString("levelName");
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getRversion() {
        return rversion;
    }

    public String getReloadNumM() {
        return reloadNumM;
    }

    public String getReloadNumS() {
        return reloadNumS;
    }

    public String getChannelFee() {
        return channelFee;
    }

    public String getRemainSum() {
        return remainSum;
    }

    public String getPirceUnit() {
        return pirceUnit;
    }

    public String getLevelNo() {
        return levelNo;
    }

    public String getLevelName() {
        return levelName;
    }
}

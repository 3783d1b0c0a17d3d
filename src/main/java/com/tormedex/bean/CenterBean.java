/*
 * Parses the activity center reply into a list of activities, each with a name, summary, image and
 * link, read from the "activities" array of the object parsePub returns.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 活动中心（125 接口）的回复
 */
public class CenterBean extends BaseBean {

    /**
     * Public and appended to by parseJSON, so a second parse adds its entries after the existing
     * ones.
     */
    public List<CenterInfo> list = new ArrayList<CenterInfo>();

    public CenterBean parseJSON(JSONObject root) {
        JSONArray arr = parsePub(root).optJSONArray("activities");
        // A missing array leaves the list empty; absent keys in an entry become empty strings.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            CenterInfo b = new CenterInfo();
            b.activityName = o.optString("activityName");
            b.activitySummary = o.optString("activitySummary");
            b.activityImage = o.optString("activityImage");
            b.activityUrl = o.optString("activityUrl");
            list.add(b);
        }
        return this;
    }

    /**
     * Fields are private and set only in parseJSON, so a CenterInfo created elsewhere returns null
     * from every getter.
     */
    public static class CenterInfo implements Serializable {
        private String activityName, activitySummary, activityImage, activityUrl;

        public String getActivityName() {
            return activityName;
        }

        public String getActivitySummary() {
            return activitySummary;
        }

        public String getActivityImage() {
            return activityImage;
        }

        public String getActivityUrl() {
            return activityUrl;
        }
    }
}

package com.tormedex.bean;

import java.io.Serializable;

/**
 * 活动中心的回复
 */
public class CenterBean {

    public static class CenterInfo implements Serializable {
        private String activityName, activitySummary, activityImage;

        public String getActivityName() {
            return activityName;
        }

        public String getActivitySummary() {
            return activitySummary;
        }

        public String getActivityImage() {
            return activityImage;
        }
    }
}

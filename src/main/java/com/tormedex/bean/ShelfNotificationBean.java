/*
 * Parses the shelf notification reply. Each element of the "notices" array in the object parsePub
 * returns becomes a ShelfNotification, kept in array order in shelfNotificationList. Each item
 * copies eight string fields through optString, so absent keys become empty strings, and the
 * getters only read them back. BookShelfActivityDialog and BookShelfDetailDialog pick their target
 * screen from noticeType and strId.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架通知（119 接口）的回复
 */
public class ShelfNotificationBean extends BaseBean {

    private List<ShelfNotification> shelfNotificationList = new ArrayList<ShelfNotification>();

    public ShelfNotificationBean parseJSON(JSONObject root) {
        JSONArray notices = parsePub(root).optJSONArray("notices");
        // A reply without "notices" yields an empty list instead of an error.
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject o = notices.optJSONObject(i);
            ShelfNotification n = new ShelfNotification();
            n.type = o.optString("type");
            n.noticeType = o.optString("noticeType");
            n.strId = o.optString("strId");
            n.strTitle = o.optString("strTitle");
            n.noticeInfo = o.optString("noticeInfo");
            n.url = o.optString("url");
            n.desc = o.optString("desc");
            n.imageUrl = o.optString("imageUrl");
            shelfNotificationList.add(n);
        }
        return this;
    }

    public List<ShelfNotification> getShelfNotificationList() {
        return shelfNotificationList;
    }

    /**
     * The fields are private and set only by the enclosing parseJSON, so other classes can only
     * read a notification.
     */
    public static class ShelfNotification implements Serializable {
        private String type, noticeType, strId, strTitle, noticeInfo, url, desc, imageUrl;

        /** "1" 滚动消息，"2" 弹出的通知 */
        public String getType() {
            return type;
        }

        public String getNoticeType() {
            return noticeType;
        }

        public String getStrId() {
            return strId;
        }

        public String getStrTitle() {
            return strTitle;
        }

        public String getNoticeInfo() {
            return noticeInfo;
        }

        public String getUrl() {
            return url;
        }

        public String getDesc() {
            return desc;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

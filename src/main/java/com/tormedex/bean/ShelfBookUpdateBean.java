/*
 * Parses the shelf update-check reply. Each element of the "books" array becomes a ShelfBookStatus
 * in shelfBookStatusList, kept in array order. baseUrl and baseurlLimit are then read from the
 * same object parsePub returned.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 书架更新检查（114 接口）的回复
 */
public class ShelfBookUpdateBean extends BaseBean {

    private List<ShelfBookStatus> shelfBookStatusList = new ArrayList<ShelfBookStatus>();
    private String baseUrl;
    private String baseurlLimit;

    public ShelfBookUpdateBean parseJSON(JSONObject root) {
        JSONObject pri = parsePub(root);
        JSONArray books = pri.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject o = books.optJSONObject(i);
            ShelfBookStatus s = new ShelfBookStatus();
            s.bookid = o.optString("bookId");
            // A book with no newChapter key gets 1, so only an explicit 0 from the server marks
            // new chapters.
            s.newChapter = o.optInt("newChapter", 1);
            // A missing marketStatus reads as 0 through optInt's default.
            s.marketStatus = o.optInt("marketStatus");
            s.marketId = o.optString("marketId");
            shelfBookStatusList.add(s);
        }
        baseUrl = pri.optString("baseUrl");
        baseurlLimit = pri.optString("baseurlLimit");
        return this;
    }

    public List<ShelfBookStatus> getShelfBookStatusList() {
        return shelfBookStatusList;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getBaseurlLimit() {
        return baseurlLimit;
    }

    public static class ShelfBookStatus implements Serializable {
        public String bookid;
        /** 0 有新章节 */
        public int newChapter;
        public int marketStatus;
        public String marketId;
    }
}

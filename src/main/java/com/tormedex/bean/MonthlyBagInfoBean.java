package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个包月包里的书
 */
public class MonthlyBagInfoBean extends BaseBean {

    private List<MonthlyBookInfo> list = new ArrayList<MonthlyBookInfo>();

    public MonthlyBagInfoBean parseJSON(JSONObject root) {
        JSONArray arr = parsePub(root).optJSONArray("books");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            MonthlyBookInfo b = new MonthlyBookInfo();
            b.bookId = o.optString("bookId");
            b.bookName = o.optString("bookName");
            b.author = o.optString("author");
            b.introduction = o.optString("introduction");
            b.coverWap = o.optString("coverWap");
            list.add(b);
        }
        return this;
    }

    public List<MonthlyBookInfo> getList() {
        return list;
    }

    public static class MonthlyBookInfo implements Serializable {
        public String bookId, bookName, author, introduction, coverWap;
    }
}

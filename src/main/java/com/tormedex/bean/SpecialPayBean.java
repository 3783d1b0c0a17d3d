/*
 * Parses the free-today reply. Each element of "books" in the object parsePub returns becomes a
 * SpecialBook with id, name, author, introduction and cover address, appended to the public list
 * in array order.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 今日免费（127 接口）的回复
 */
public class SpecialPayBean extends BaseBean {

    public List<SpecialBook> list = new ArrayList<SpecialBook>();

    public SpecialPayBean parseJSON(JSONObject root) {
        JSONArray arr = parsePub(root).optJSONArray("books");
        // A missing array leaves list empty; because list is public, callers can also change it
        // after parsing.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            SpecialBook b = new SpecialBook();
            b.bookId = o.optString("bookId");
            b.bookName = o.optString("bookName");
            b.author = o.optString("author");
            b.introduction = o.optString("introduction");
            b.coverWap = o.optString("coverWap");
            list.add(b);
        }
        return this;
    }

    public static class SpecialBook implements Serializable {
        public String bookId, bookName, author, introduction, coverWap;
    }
}

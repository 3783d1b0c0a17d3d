package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 按分类取书的回复
 */
public class BookListByTypeResBeanInfo extends BaseBean {

    private List<BookListByTypeResBean> list = new ArrayList<BookListByTypeResBean>();

    public BookListByTypeResBeanInfo parseJSON(JSONObject root) {
        JSONArray arr = parsePub(root).optJSONArray("books");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            BookListByTypeResBean b = new BookListByTypeResBean();
            b.bookId = o.optString("bookId");
            b.bookName = o.optString("bookName");
            b.author = o.optString("author");
            b.introduction = o.optString("introduction");
            b.coverWap = o.optString("coverWap");
            list.add(b);
        }
        return this;
    }

    public List<BookListByTypeResBean> getList() {
        return list;
    }

    public static class BookListByTypeResBean implements Serializable {
        private String bookId, bookName, author, introduction, coverWap;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getAuthor() {
            return author;
        }

        public String getIntroduction() {
            return introduction;
        }

        public String getCoverWap() {
            return coverWap;
        }
    }
}

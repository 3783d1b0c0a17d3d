/*
 * Holds one book of a special block; read fills its fields from a JSON object and the getters
 * expose them.
 */
package com.tormedex.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 专题版块里的一本书
 */
public class BookInfoBySpecialBlock implements Serializable {

    private String bookName, author, introduction, coverWap, bookId;

    /** 从回复里的一本书读出字段 */
    BookInfoBySpecialBlock read(JSONObject o) {
        bookId = o.optString("bookId");
        bookName = o.optString("bookName");
        author = o.optString("author");
        introduction = o.optString("introduction");
        coverWap = o.optString("coverWap");
        return this;
    }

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

package com.tormedex.bean;

import java.io.Serializable;

/**
 * 专题版块里的一本书
 */
public class BookInfoBySpecialBlock implements Serializable {

    private String bookName, author, introduction, coverWap;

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

package com.tormedex.bean;

import java.io.Serializable;

/**
 * 按分类取书的回复
 */
public class BookListByTypeResBeanInfo {

    public static class BookListByTypeResBean implements Serializable {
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
}

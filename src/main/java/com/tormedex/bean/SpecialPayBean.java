package com.tormedex.bean;

import java.io.Serializable;

/**
 * 特价书的回复
 */
public class SpecialPayBean {

    public static class SpecialBook implements Serializable {
        public String bookName, author, introduction, coverWap;
    }
}

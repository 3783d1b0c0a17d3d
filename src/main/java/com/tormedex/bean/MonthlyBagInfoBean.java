/*
 * Holds the name, author, introduction and cover of one book in a monthly bag.
 */
package com.tormedex.bean;

import java.io.Serializable;

/**
 * 一个包月包里的书
 */
public class MonthlyBagInfoBean {

    public static class MonthlyBookInfo implements Serializable {
        public String bookName, author, introduction, coverWap;
    }
}

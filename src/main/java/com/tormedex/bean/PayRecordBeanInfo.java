/*
 * Holds one row of the local purchase list: either a month header, with type 1 and only payMonth
 * set, or a book row, with type 0, name, total price, status and last pay time.
 */
package com.tormedex.bean;

/**
 * 本地消费记录：某月里一本书的消费（type 0），或该月的标题行（type 1）
 */
public class PayRecordBeanInfo {

    /**
     * Public and mutable; the book constructor leaves it at the default 0.
     */
    public int type;
    private String bookname;
    private String sumPrice;
    private int bookstatus;
    private String lastPayTime;
    private String payMonth;

    /** 月份标题行 */
    public PayRecordBeanInfo(String payMonth) {
        this.type = 1;
        this.payMonth = payMonth;
    }

    /**
     * Leaves payMonth null, so a book row has no month of its own.
     */
    public PayRecordBeanInfo(String bookname, String sumPrice, int bookstatus, String lastPayTime) {
        this.bookname = bookname;
        this.sumPrice = sumPrice;
        this.bookstatus = bookstatus;
        this.lastPayTime = lastPayTime;
    }

    public String getBookname() {
        return bookname;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public int getBookstatus() {
        return bookstatus;
    }

    public String getLastPayTime() {
        return lastPayTime;
    }

    public String getPayMonth() {
        return payMonth;
    }
}

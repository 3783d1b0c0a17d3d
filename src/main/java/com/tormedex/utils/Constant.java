package com.tormedex.utils;

/**
 * 常量
 */
public class Constant {

    /** 点击来源：书城排行 */
    public static final String PAY_SOURCE_BOOKSTORETOP1 = "bookstoretop1";

    /** 最近一次点击的来源，下载或支付完成时用 */
    public static String DZ_CLICK_SUCESS = "";

    /** 书籍详情页的 intent 参数名 */
    public static final String INTENT_BOOKDETAIL_INFO = "bookDetailInfo";
}

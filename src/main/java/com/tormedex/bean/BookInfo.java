package com.tormedex.bean;

/**
 * 书籍信息（书架数据库中的一行）
 * <p>
 * 整型标志从 1 开始（1 否 / 2 是），0 表示未设置：更新时只写入已设置的字段。
 */
public class BookInfo {

    public String bookid;
    public String bookname;
    public String author;
    public String coverurl;
    /** 当前阅读的章节 id */
    public String currentCatelogId;
    /** 最后打开时间（毫秒），书架按它排序 */
    public String time;
    public String marketId;
    public String price;
    public String sourceFrom;

    /** 1 网络书，2 本地书 */
    public int bookfrom;
    public int format;
    /** 1 不在书架，2 在书架 */
    public int isAddBook;
    /** 2 预置书 */
    public int isdefautbook;
    public int hasRead;
    /** 2 有更新，3 需要重新拉取目录 */
    public int isUpdate;
    /** 见 BookUpdateService.MARKET_* */
    public int marketStatus;
    public int payStatus;
    public int confirmStatus;
    /** 1 按本收费，2 按章收费 */
    public int bookstatus;
    /** 1 SDK 支付，2 余额支付 */
    public int payWay;
    /** 1 每次确认，2 自动订购 */
    public int payRemind;
    /** 1 连载，2 完结 */
    public int isEnd;

    /** 目录中当前章节的位置（不存库） */
    public int currentIndex;
    /** 书架管理模式下的选中状态（不存库） */
    public boolean blnIsChecked;
    public boolean blnIsLightShow;

    private boolean isAddButton;

    public BookInfo() {
    }

    /** 书架上的“添加”或“广告”格子 */
    public BookInfo(String bookname, boolean isAddButton) {
        // bookid stays null for these cells.
        this.bookname = bookname;
        this.isAddButton = isAddButton;
        this.coverurl = "";
    }

    public boolean isAddButton() {
        return isAddButton;
    }

    public int getLimitConfirmStatus() {
        return getLimitConfirmStatus(confirmStatus);
    }

    /**
     * This returns its argument unchanged, and the instance method goes through it.
     */
    public static int getLimitConfirmStatus(int confirmStatus) {
        return confirmStatus;
    }
}

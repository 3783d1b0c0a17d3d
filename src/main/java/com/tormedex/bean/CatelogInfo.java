/*
 * Holds one row of the chapter table: ids, download and payment flags, pay links, prices and
 * reading position. getKey joins the book and chapter ids into one string key, and isAvailable
 * checks the download flag together with the file on disk.
 */
package com.tormedex.bean;

import android.text.TextUtils;

import java.io.File;

/**
 * 章节信息（目录表中的一行）
 * <p>
 * 字符串标志 "0" 表示是：isdownload "0" 已下载，ispay "0" 收费章节，isalreadypay "0" 已购买，
 * isread "0" 已读。null 与 currentPos &lt; 0 表示未设置：更新时只写入已设置的字段。
 */
public class CatelogInfo {

    public String bookid;
    public String catelogid;
    public String catelogname;
    /** 章节文件；本地书为书的文件本身 */
    public String path;
    public String isdownload;
    public String preIsdownload;
    public String ispay;
    public String isalreadypay;
    public String isread;
    public String payUrl;
    public String newUrl;
    public String isNewPayUrl;
    public String nextPayUrl;
    public String prePayUrl;
    public String dlTime;
    public String catelogfrom;
    public String extInfo;
    public String cmConsumePrice;
    public String cmMarketPrice;
    public String cmIsVip;
    public String cmOrderRelationShip;
    public String cmBookAttribute;
    public String payTime;
    /** 阅读位置（字节偏移）；本地书的章节 id 也是它的偏移 */
    public long currentPos = -1;
    /** 阅读位置的百分比 0..100，-1 为未设置（不写入） */
    public float posPercentEffect = -1;

    /**
     * Leaves every string null and both positions at -1, so nothing is set until the caller
     * assigns fields.
     */
    public CatelogInfo() {
    }

    public CatelogInfo(String bookid, String catelogid) {
        this.bookid = bookid;
        this.catelogid = catelogid;
    }

    /** 章节文件已下载且存在 */
    public boolean isAvailable() {
        // All three checks must pass. A chapter flagged "0" whose file was deleted, or whose path
        // is empty, reports false.
        return "0".equals(isdownload) && !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public String getKey() {
        // For example, book "12" and chapter "3" give "12_3"; a null id becomes the text "null"
        // through string concatenation.
        return bookid + "_" + catelogid;
    }
}

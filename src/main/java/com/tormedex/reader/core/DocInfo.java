/*
 * Serializable value object describing one page position in a document; callers set its public
 * fields directly, and the fixed serialVersionUID keeps the serialized form stable.
 */
package com.tormedex.reader.core;

import java.io.Serializable;

/**
 * 阅读文档信息：打开哪本书的哪个文件、从哪个字节位置开始，以及当前页的内容和进度。
 */
public class DocInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String bookId; // 本地书为文件路径
    public String bookName;
    public String chapterId; // 本地书为章节的字节位置
    public String chapterName;
    public String path; // 要显示的文件
    public long startPosition; // 当前页起始字节位置，Long.MAX_VALUE 为最后一页
    public String pageText; // 当前页文字
    public float percent; // 0..100
    public boolean isNetBook;
    public int leaveLastChapter;
}

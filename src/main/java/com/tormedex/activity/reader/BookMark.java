/*
 * Plain data holder shared by user bookmarks, catalogue rows and automatic chapter-end marks, with
 * positions as longs and the rest as strings.
 */
package com.tormedex.activity.reader;

/**
 * 书签。type 0 用户书签，1 目录行，4 章末自动书签（endPos 存字号）
 */
public class BookMark {

    public String bookId;
    public String bookName;
    public String chapterId;
    public String chapterName;
    public String path;
    public String showText;
    public String percent;
    public String markTime;
    public String ispay;
    public long startPos;
    public long endPos;
    public int type;
}

/*
 * Holds the inputs of one chapter load: what triggered it, the book, display and origin flags, and
 * the callbacks waiting for the chapter.
 */
package com.tormedex.service;

import com.tormedex.bean.BookInfo;

import java.util.ArrayList;

/**
 * 一次章节加载的参数
 * readAction: "1" 下一章, "2" 上一章, "3" 从书架或目录打开, "4" 菜单中的下载
 */
public class ChapterLoadTask {

    public String readAction;

    public BookInfo bookInfo;

    public boolean showProgress;

    public boolean fromCatelog;

    /** 用户手动操作 */
    public boolean manual;

    /** 等待该章节的回调，支付时交给支付监听 */
    public ArrayList callbacks;

    /**
     * Only the action and book are set here; the flags stay false and callbacks stays null until
     * the caller fills them in.
     */
    public ChapterLoadTask(String readAction, BookInfo bookInfo) {
        this.readAction = readAction;
        this.bookInfo = bookInfo;
    }
}

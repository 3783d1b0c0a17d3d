/*
 * Callback contract between the reading view and its host: it covers page-turn notices, lookups of
 * the adjacent chapters, chapter-boundary events and book opening, and most of these carry the
 * affected DocInfo.
 */
package com.tormedex.r.c;

import com.tormedex.reader.core.DocInfo;

/** 翻页与跨章节的回调 */
public interface OnPageChangeListener {

    void onTurnNextPage(DocInfo doc);

    void onTurnPrePage(DocInfo doc);

    /** 翻过最后一页时要打开的下一章，null 表示没有 */
    DocInfo getNextDocInfo();

    /**
     * Counterpart of getNextDocInfo for turning back past the first page.
     */
    DocInfo getPreDocInfo();

    /** userTurn 为 false：已到最后一页；为 true：翻过最后一页且没有下一章 */
    void onChapterEnd(DocInfo doc, boolean userTurn);

    void onChapterStart(DocInfo doc, boolean userTurn);

    void onOpenBook();
}

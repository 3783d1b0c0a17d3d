/*
 * Reader-side form of the chapter callback: rather than turning or opening, it builds a DocInfo
 * from the reloaded chapter and its book and hands that to onSuccess.
 */
package com.tormedex.activity.reader;

import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.utils.BookDbUtil;

/**
 * 阅读器中加载一章：完成后把该章（从头开始）的文档交给 onSuccess
 */
public abstract class OnChapterLoadListener extends ChapterLoadCallback {

    public OnChapterLoadListener(int level, ReaderActivity activity, CatelogInfo chapter) {
        super(level, activity, chapter);
    }

    public abstract void onSuccess(DocInfo doc);

    @Override
    public void onFinish() {
        doDissMissDialog();
        CatelogInfo loaded = BookDbUtil.getCatelog(mActivity, chapter.bookid, chapter.catelogid);
        BookInfo book = BookDbUtil.getBookInfo(mActivity, chapter.bookid);
        // Nothing is reported when the chapter or book row is missing or when the chapter is not
        // available.
        if (loaded == null || book == null || !loaded.isAvailable()) {
            return;
        }
        DocInfo doc = new DocInfo();
        doc.bookId = book.bookid;
        doc.bookName = book.bookname;
        doc.chapterId = loaded.catelogid;
        doc.chapterName = loaded.catelogname;
        doc.path = loaded.path;
        doc.startPosition = 0;
        // bookfrom 2 marks a local book, so any other value, 0 included, counts as a net book.
        doc.isNetBook = book.bookfrom != 2;
        onSuccess(doc);
    }
}

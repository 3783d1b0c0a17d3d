package com.tormedex.r.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tormedex.activity.reader.AbsAkBookOnCustomer;
import com.tormedex.r.e.ReaderTracker;
import com.tormedex.reader.core.DocInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 阅读引擎：把一个文本文件按 ReaderSettings 分页显示，位置一律是文件的字节位置。
 * 点左侧上一页、右侧下一页、中间打开菜单；翻过首尾页时向 OnPageChangeListener 要上一章/下一章。
 * 动画模式 3、4 为自动阅读，按速度定时翻页；其余翻页动画都是直接换页。
 */
public class AkReaderView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Typeface typeface = Typeface.DEFAULT;
    private OnMenuAreaClickListener menuListener;
    private OnPageChangeListener pageListener;
    private AbsAkBookOnCustomer customer;

    private DocInfo doc; // 打开的文档
    private boolean pending; // 已 open，等有了大小再排版
    private BookText book;
    private String bookPath;
    private long bookStamp;
    private int[] pages = {0}; // 每页第一个字的下标
    private String layoutKey; // 排版所用的文本、大小和设置，未变时不重排
    private int pageCount = 1;
    private int page;

    private int anim;
    private int speed = 5;
    private boolean paused;
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            if (turn(true)) {
                schedule();
            }
        }
    };

    public AkReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMenuAreaClickListener(OnMenuAreaClickListener l) {
        menuListener = l;
    }

    public void setOnPageChangeListener(OnPageChangeListener l) {
        pageListener = l;
    }

    /**
     * 不做文字选择，监听不会回调
     */
    public void setOnSelectionListener(OnSelectionListener l) {
    }

    public void setOnCustomerListener(AbsAkBookOnCustomer l) {
        customer = l;
    }

    /** 打开 doc.path，停在包含字节位置 doc.startPosition 的页（Long.MAX_VALUE 为最后一页，负数为开头） */
    public void open(DocInfo d) {
        doc = d;
        pending = true;
        if (getWidth() > 0 && getHeight() > 0) {
            load();
        }
    }

    public void openDoc(DocInfo d) {
        open(d);
    }

    /** 换上新的文档信息；keepPage 时留在当前页 */
    public void reopen(DocInfo d, boolean keepPage) {
        if (keepPage && book != null && !pending && d.path != null && d.path.equals(bookPath)) {
            d.startPosition = book.byteOf(pages[page]);
        }
        open(d);
    }

    public DocInfo getDocument() {
        return doc == null ? null : copy(doc);
    }

    public DocInfo getDocInfo() {
        return doc;
    }

    public float getPercent() {
        return doc == null ? 0 : doc.percent;
    }

    public void turnNext(boolean anim) {
        turn(true);
    }

    public void turnPre(boolean anim) {
        turn(false);
    }

    /** 设置改变后从当前页重新排版 */
    public void refresh(boolean relayout) {
        if (relayout && book != null && !pending && getWidth() > 0 && getHeight() > 0) {
            int keep = pages[page];
            layoutPages();
            page = pageOf(keep);
            sync();
        }
        invalidate();
    }

    /** null 为默认字体 */
    public boolean setFontFile(String path) {
        if (path == null) {
            typeface = Typeface.DEFAULT;
            return true;
        }
        try {
            typeface = Typeface.createFromFile(path);
            return true;
        } catch (RuntimeException e) {
            ReaderTracker.track("font " + path + ": " + e);
            return false;
        }
    }

    public void setAnim(int mode) {
        anim = mode;
        paused = false;
        schedule();
    }

    /** 自动阅读速度，越大越快 */
    public void setSpeed(int s) {
        speed = Math.max(1, s);
        schedule();
    }

    public void stopAnim() {
        if (anim == 3 || anim == 4) {
            anim = 0;
        }
        handler.removeCallbacks(autoTurn);
    }

    public void pauseAnim() {
        paused = true;
        handler.removeCallbacks(autoTurn);
    }

    public void resumeAnim() {
        paused = false;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(autoTurn);
        if ((anim == 3 || anim == 4) && !paused && doc != null) {
            handler.postDelayed(autoTurn, 30000 / speed);
        }
    }

    private void load() {
        pending = false;
        File file = new File(String.valueOf(doc.path));
        long stamp = file.lastModified() + file.length();
        if (book == null || !file.getPath().equals(bookPath) || stamp != bookStamp) {
            try {
                book = BookText.load(file);
            } catch (IOException e) {
                ReaderTracker.track("open " + doc.path + ": " + e);
                book = new BookText(new byte[0]);
            }
            bookPath = file.getPath();
            bookStamp = stamp;
        }
        layoutPages();
        page = doc.startPosition < 0 ? 0 : pageOf(book.charOf(doc.startPosition));
        sync();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pageListener != null) {
                    pageListener.onOpenBook();
                }
            }
        });
        schedule();
        invalidate();
    }

    private float lineHeight() {
        return ReaderSettings.textSize * 1.4f + ReaderSettings.lineSpacingExtra;
    }

    /** 从第 pos 个字起排一行，返回下一行第一个字的下标 */
    private int nextLine(int pos) {
        String t = book.text;
        int end = t.indexOf('\n', pos);
        if (end < 0) {
            end = t.length();
        }
        float width = Math.max(1, getWidth() - ReaderSettings.leftMargin - ReaderSettings.rightMargin);
        int n = end > pos ? paint.breakText(t, pos, end, true, width, null) : 0;
        if (pos + n >= end) {
            return Math.min(end + 1, t.length());
        }
        return pos + Math.max(n, 1);
    }

    private void layoutPages() {
        paint.setTextSize(ReaderSettings.textSize);
        paint.setColor(ReaderSettings.textColor);
        paint.setTypeface(typeface);
        headPaint.setTextSize(ReaderSettings.headerHeight > 0 ? ReaderSettings.headerHeight * 0.6f : ReaderSettings.textSize * 0.6f);
        headPaint.setColor(ReaderSettings.textColor);
        String key = System.identityHashCode(book) + "/" + getWidth() + "x" + getHeight() + "/" + ReaderSettings.textSize
                + "/" + ReaderSettings.lineSpacingExtra + "/" + ReaderSettings.topMargin + "," + ReaderSettings.bottomMargin
                + "," + ReaderSettings.leftMargin + "," + ReaderSettings.rightMargin + "/" + System.identityHashCode(typeface);
        if (key.equals(layoutKey)) {
            return;
        }
        layoutKey = key;
        float height = getHeight() - ReaderSettings.topMargin - ReaderSettings.bottomMargin;
        int lines = Math.max(1, (int) (height / lineHeight()));
        int[] starts = new int[64];
        int count = 1, line = 0, pos = 0, n = book.text.length();
        while (pos < n) {
            pos = nextLine(pos);
            if (++line == lines && pos < n) {
                if (count == starts.length) {
                    starts = Arrays.copyOf(starts, count * 2);
                }
                starts[count++] = pos;
                line = 0;
            }
        }
        pages = starts;
        pageCount = count;
    }

    /** 包含第 index 个字的页 */
    private int pageOf(int index) {
        int lo = 0, hi = pageCount - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (pages[mid] <= index) lo = mid; else hi = mid - 1;
        }
        return lo;
    }

    private int pageEnd() {
        return page + 1 < pageCount ? pages[page + 1] : book.text.length();
    }

    /** 把当前页写回 doc 并交给宿主保存 */
    private void sync() {
        doc.startPosition = book.byteOf(pages[page]);
        doc.pageText = book.text.substring(pages[page], pageEnd());
        doc.percent = page == pageCount - 1 ? 100 : doc.startPosition * 100f / Math.max(1, book.length);
        if (customer != null) {
            customer.saveDocument(copy(doc), true);
        }
    }

    /** 翻一页，到头时换章；翻成返回 true */
    private boolean turn(boolean next) {
        if (doc == null || book == null || pending) {
            return false;
        }
        if (next ? page < pageCount - 1 : page > 0) {
            page += next ? 1 : -1;
            sync();
            invalidate();
        } else {
            if (pageListener == null) {
                return false;
            }
            DocInfo other = next ? pageListener.getNextDocInfo() : pageListener.getPreDocInfo();
            if (other == null) {
                if (next) {
                    pageListener.onChapterEnd(copy(doc), true);
                } else {
                    pageListener.onChapterStart(copy(doc), true);
                }
                return false;
            }
            open(other);
        }
        if (pageListener != null) {
            if (next) {
                pageListener.onTurnNextPage(copy(doc));
                if (page == pageCount - 1 && !pending) {
                    pageListener.onChapterEnd(copy(doc), false);
                }
            } else {
                pageListener.onTurnPrePage(copy(doc));
            }
        }
        return true;
    }

    private static DocInfo copy(DocInfo d) {
        DocInfo c = new DocInfo();
        c.bookId = d.bookId;
        c.bookName = d.bookName;
        c.chapterId = d.chapterId;
        c.chapterName = d.chapterName;
        c.path = d.path;
        c.startPosition = d.startPosition;
        c.pageText = d.pageText;
        c.percent = d.percent;
        c.isNetBook = d.isNetBook;
        c.leaveLastChapter = d.leaveLastChapter;
        return c;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (doc != null && w > 0 && h > 0) {
            if (pending) {
                load();
            } else {
                refresh(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            if (x < getWidth() / 3f) {
                turnPre(true);
            } else if (x > getWidth() * 2 / 3f) {
                turnNext(true);
            } else if (menuListener != null) {
                menuListener.onClick();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoTurn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(ReaderSettings.bgColor);
        if (doc == null || book == null || pending) {
            return;
        }
        String t = book.text;
        float y = ReaderSettings.topMargin + ReaderSettings.textSize;
        for (int pos = pages[page], end = pageEnd(); pos < end; ) {
            int next = nextLine(pos);
            int e = Math.min(next, end);
            while (e > pos && (t.charAt(e - 1) == '\n' || t.charAt(e - 1) == '\r')) {
                e--;
            }
            canvas.drawText(t, pos, e, ReaderSettings.leftMargin, y, paint);
            y += lineHeight();
            pos = next;
        }
        int w = getWidth(), h = getHeight();
        if (ReaderSettings.showHeader) {
            if (doc.chapterName != null) {
                canvas.drawText(doc.chapterName, ReaderSettings.leftMargin, ReaderSettings.headerHeight, headPaint);
            }
            if (customer != null) {
                customer.draw(getContext(), canvas, w, h, doc.percent, true);
            }
        }
        if (ReaderSettings.showFooter && customer != null) {
            ReaderSettings.footerText = new SimpleDateFormat("HH:mm").format(new Date());
            customer.draw(getContext(), canvas, w, h, doc.percent, false);
        }
    }
}

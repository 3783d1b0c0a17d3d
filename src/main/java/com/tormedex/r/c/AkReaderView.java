/*
 * Custom view that shows a text file one page at a time. open stores a DocInfo, and once the view
 * has a size, load reads the file into BookText. layoutPages then splits the text into pages of
 * whole lines, and sync writes the current page back into the DocInfo and to the customer
 * listener. Pages are held as character indexes, while every position taken in or handed out is a
 * byte offset converted through BookText. turn moves within the chapter or asks
 * OnPageChangeListener for the neighbouring DocInfo, and startTurn snapshots the old page so
 * onDraw can blend old and new over TURN_TIME.
 */
package com.tormedex.r.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
 * 翻页动画：0 直接换页，1 旧页从页角折起，2 新页盖到旧页上，5 两页一起滑动；
 * 3、4 为自动阅读，按速度定时翻页（3）或逐行上移（4）。
 */
public class AkReaderView extends View {

    /**
     * Runs on the main looper and carries autoTurn and the deferred onOpenBook callback.
     */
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
    /**
     * File modification time plus file length. load compares it to tell whether the cached
     * BookText still matches the file.
     */
    private long bookStamp;
    private int[] pages = {0}; // 每页第一个字的下标
    private String layoutKey; // 排版所用的文本、大小和设置，未变时不重排
    private int pageCount = 1;
    /**
     * Index into pages of the shown page, kept within 0..pageCount-1.
     */
    private int page;
    /**
     * Set by layoutPages and also read by schedule and drawPage.
     */
    private int linesPerPage = 1;

    private static final int TURN_TIME = 400; // 翻页动画的毫秒数
    private Bitmap turnFrom; // 换页前那一页的画面
    private long turnStart = -1; // 翻页动画开始的时间，-1 为没有动画
    /**
     * Direction of the running animation, true for forward.
     */
    private boolean turnNext;
    /**
     * Paints the folded back of the page in mode 1.
     */
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scrollLines; // 滚屏阅读（4）中本页已上移的行数

    private int anim;
    /**
     * With the default speed 5, mode 3 waits 6000 ms per page.
     */
    private int speed = 5;
    private boolean paused;
    private final Runnable autoTurn = new Runnable() {
        @Override
        public void run() {
            // In scroll mode each tick moves up one line until the page's last line is at the top,
            // then turns the page. startTurn resets scrollLines for the new page. When turn fails
            // at the end of the book, nothing is rescheduled and the chain stops.
            if (anim == 4 && scrollLines + 1 < linesPerPage) {
                scrollLines++;
                invalidate();
                schedule();
            } else if (turn(true)) {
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
        // With no size yet, loading waits for onSizeChanged, which checks pending.
        if (getWidth() > 0 && getHeight() > 0) {
            load();
        }
    }

    public void openDoc(DocInfo d) {
        open(d);
    }

    /** 换上新的文档信息；keepPage 时留在当前页 */
    public void reopen(DocInfo d, boolean keepPage) {
        // The current page is kept only for the same file. Its first character is converted back
        // to a byte offset, so load lands on the same text after the reload.
        if (keepPage && book != null && !pending && d.path != null && d.path.equals(bookPath)) {
            d.startPosition = book.byteOf(pages[page]);
        }
        open(d);
    }

    public DocInfo getDocument() {
        // Returns a copy, so editing the result does not move the reader; getDocInfo returns the
        // live object.
        return doc == null ? null : copy(doc);
    }

    public DocInfo getDocInfo() {
        return doc;
    }

    public float getPercent() {
        return doc == null ? 0 : doc.percent;
    }

    public void turnNext(boolean animate) {
        turn(true);
    }

    public void turnPre(boolean animate) {
        turn(false);
    }

    /** 设置改变后从当前页重新排版 */
    public void refresh(boolean relayout) {
        if (relayout && book != null && !pending && getWidth() > 0 && getHeight() > 0) {
            // Keeping the first character of the page rather than the page number keeps the reader
            // on the same text when page breaks move.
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
            // If the font fails to load, the previous typeface stays and the method returns false.
            // A new face takes effect at the next layoutPages, for example through refresh(true),
            // because its identity is part of the layout key.
            typeface = Typeface.createFromFile(path);
            return true;
        } catch (RuntimeException e) {
            ReaderTracker.track("font " + path + ": " + e);
            return false;
        }
    }

    public void setAnim(int mode) {
        // Switching mode drops any running turn animation and scroll offset, then restarts the
        // timer, which only runs in modes 3 and 4.
        anim = mode;
        scrollLines = 0;
        turnStart = -1;
        paused = false;
        schedule();
    }

    /** 自动阅读速度，越大越快 */
    public void setSpeed(int s) {
        // Values below 1 become 1, which keeps schedule from dividing by zero.
        speed = Math.max(1, s);
        schedule();
    }

    public void stopAnim() {
        // Only the auto modes fall back to 0; the page-turn modes stay as they are.
        if (anim == 3 || anim == 4) {
            anim = 0;
        }
        scrollLines = 0;
        handler.removeCallbacks(autoTurn);
        invalidate();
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
            // Mode 3 waits 30000/speed ms per page. Mode 4 splits that across the lines of a page,
            // so speed 5 with 20 lines waits 300 ms per line.
            handler.postDelayed(autoTurn, 30000 / speed / (anim == 4 ? linesPerPage : 1));
        }
    }

    private void load() {
        pending = false;
        File file = new File(String.valueOf(doc.path));
        // A file changed at the same path gets a new stamp and is reloaded.
        long stamp = file.lastModified() + file.length();
        if (book == null || !file.getPath().equals(bookPath) || stamp != bookStamp) {
            try {
                book = BookText.load(file);
            } catch (IOException e) {
                // A read failure is reported and an empty book is used instead, so layout and
                // drawing still work with a single empty page.
                ReaderTracker.track("open " + doc.path + ": " + e);
                book = new BookText(new byte[0]);
            }
            bookPath = file.getPath();
            bookStamp = stamp;
        }
        layoutPages();
        scrollLines = 0;
        // A negative start means the first page. Long.MAX_VALUE makes charOf return the text
        // length, which pageOf maps to the last page.
        page = doc.startPosition < 0 ? 0 : pageOf(book.charOf(doc.startPosition));
        sync();
        // onOpenBook is posted rather than called directly, so the listener runs after load has
        // finished.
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
        // Line step is 1.4 times the text size plus the extra spacing. Size 40 with 10 extra gives
        // 66 px.
        return ReaderSettings.textSize * 1.4f + ReaderSettings.lineSpacingExtra;
    }

    /** 从第 pos 个字起排一行，返回下一行第一个字的下标 */
    private int nextLine(int pos) {
        String t = book.text;
        int end = t.indexOf('\n', pos);
        if (end < 0) {
            end = t.length();
        }
        // At least 1 px of width, so breakText always gets a positive limit.
        float width = Math.max(1, getWidth() - ReaderSettings.leftMargin - ReaderSettings.rightMargin);
        // breakText counts how many characters of the paragraph fit on one line. An empty
        // paragraph counts 0.
        int n = end > pos ? paint.breakText(t, pos, end, true, width, null) : 0;
        // When the rest of the paragraph fits, the next line starts after its newline, capped at
        // the text length. Otherwise it starts at the first character that did not fit, always at
        // least one character on, so a glyph wider than the line still advances. For "ab\ncd" from
        // 0 the result is 3.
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
        // The key covers every setting that moves page breaks, and identityHashCode stands in for
        // the book and typeface objects. Colour is not in the key, so a colour change only
        // repaints.
        String key = System.identityHashCode(book) + "/" + getWidth() + "x" + getHeight() + "/" + ReaderSettings.textSize
                + "/" + ReaderSettings.lineSpacingExtra + "/" + ReaderSettings.topMargin + "," + ReaderSettings.bottomMargin
                + "," + ReaderSettings.leftMargin + "," + ReaderSettings.rightMargin + "/" + System.identityHashCode(typeface);
        if (key.equals(layoutKey)) {
            return;
        }
        layoutKey = key;
        float height = getHeight() - ReaderSettings.topMargin - ReaderSettings.bottomMargin;
        // Whole lines only: a height of 1000 with 66 px lines gives 15 lines.
        int lines = linesPerPage = Math.max(1, (int) (height / lineHeight()));
        int[] starts = new int[64];
        int count = 1, line = 0, pos = 0, n = book.text.length();
        while (pos < n) {
            pos = nextLine(pos);
            // After each linesPerPage lines a new page starts at the current position, unless the
            // text has ended, so no empty last page is made.
            if (++line == lines && pos < n) {
                if (count == starts.length) {
                    starts = Arrays.copyOf(starts, count * 2);
                }
                starts[count++] = pos;
                line = 0;
            }
        }
        // The array can be longer than pageCount; entries past pageCount are unused.
        pages = starts;
        pageCount = count;
    }

    /** 包含第 index 个字的页 */
    private int pageOf(int index) {
        int lo = 0, hi = pageCount - 1;
        while (lo < hi) {
            // Rounding mid up keeps the search moving when lo and hi differ by one. The result is
            // the last page whose start is at or before index: with pages {0, 500, 1000}, index
            // 700 gives page 1.
            int mid = (lo + hi + 1) / 2;
            if (pages[mid] <= index) lo = mid; else hi = mid - 1;
        }
        return lo;
    }

    private int pageEnd() {
        // The last page ends at the end of the text.
        return page + 1 < pageCount ? pages[page + 1] : book.text.length();
    }

    /** 把当前页写回 doc 并交给宿主保存 */
    private void sync() {
        doc.startPosition = book.byteOf(pages[page]);
        doc.pageText = book.text.substring(pages[page], pageEnd());
        // The last page always reports 100. Other pages use the byte offset of the page start over
        // the file size, so 5000 of 20000 bytes gives 25. The Math.max keeps an empty file from
        // dividing by zero.
        doc.percent = page == pageCount - 1 ? 100 : doc.startPosition * 100f / Math.max(1, book.length);
        if (customer != null) {
            customer.saveDocument(copy(doc), true);
        }
    }

    /** 翻一页，到头时换章；翻成返回 true */
    private boolean turn(boolean next) {
        // No turning before load has laid out the book.
        if (doc == null || book == null || pending) {
            return false;
        }
        if (next ? page < pageCount - 1 : page > 0) {
            // startTurn has to snapshot the screen before page changes, because it draws the page
            // still shown.
            startTurn(next);
            page += next ? 1 : -1;
            sync();
            invalidate();
        } else {
            if (pageListener == null) {
                return false;
            }
            DocInfo other = next ? pageListener.getNextDocInfo() : pageListener.getPreDocInfo();
            // With no neighbouring chapter, the listener gets the edge event with true and the
            // page stays.
            if (other == null) {
                if (next) {
                    pageListener.onChapterEnd(copy(doc), true);
                } else {
                    pageListener.onChapterStart(copy(doc), true);
                }
                return false;
            }
            // Crossing into another chapter snapshots the old page first, then opens the new
            // DocInfo, which loads at once because the view already has a size.
            startTurn(next);
            open(other);
        }
        if (pageListener != null) {
            if (next) {
                pageListener.onTurnNextPage(copy(doc));
                // Reaching the last page by a forward turn reports onChapterEnd with false.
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
        // Builds a new DocInfo with the ten listed fields copied, so listeners get a snapshot that
        // later syncs do not change.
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
        // A pending open loads now; a book already open is laid out again from its current page at
        // the new size.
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
        // Only the finger-up event acts. Returning true for every event keeps the whole gesture
        // with this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            // The width is split in thirds. On a 1080 px view, lifting at x 300 turns back, at 800
            // turns forward, and at 500 opens the menu.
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
        // Removes pending autoTurn posts when the view leaves the window, so auto reading stops
        // running for it.
        handler.removeCallbacks(autoTurn);
        super.onDetachedFromWindow();
    }

    /** 换页前记下当前页的画面，开始翻页动画（1、2、5） */
    private void startTurn(boolean next) {
        scrollLines = 0;
        int w = getWidth(), h = getHeight();
        // Other modes, or a view without a size, switch straight to the new page.
        if ((anim != 1 && anim != 2 && anim != 5) || w <= 0 || h <= 0) {
            turnStart = -1;
            return;
        }
        // The snapshot bitmap is reused while the view size stays the same.
        if (turnFrom == null || turnFrom.getWidth() != w || turnFrom.getHeight() != h) {
            turnFrom = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // Drawn now, before the caller changes page, so it holds the old page.
        drawPage(new Canvas(turnFrom));
        turnNext = next;
        turnStart = SystemClock.uptimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // t runs from 0 to 1 over TURN_TIME; 200 ms into a turn gives 0.5.
        float t = turnStart < 0 ? 1 : (SystemClock.uptimeMillis() - turnStart) / (float) TURN_TIME;
        // A finished or absent animation clears turnStart and draws the page normally.
        if (t >= 1 || turnFrom == null) {
            turnStart = -1;
            drawPage(canvas);
            return;
        }
        int w = getWidth(), h = getHeight();
        float dir = turnNext ? 1 : -1;
        if (anim == 2 || anim == 5) {
            // 覆盖：旧页不动，新页从翻页一侧盖上来；滑动：两页一起移过去
            canvas.drawBitmap(turnFrom, anim == 5 ? -dir * w * t : 0, 0, null);
            canvas.save();
            // At t 0.5 going forward on a 1000 px view, the new page starts at x 500, and in slide
            // mode the old page sits at x -500.
            canvas.translate(dir * w * (1 - t), 0);
            canvas.clipRect(0, 0, w, h);
            drawPage(canvas);
            canvas.restore();
        } else {
            // 仿真：上面的页右下角沿底边折向左边，折线是页角与它新位置的中垂线；
            // 折线外的部分露出下面的页，折过来的背面画成一块暗一些的纸。下一页时旧页折走，上一页时新页折回来
            float s = turnNext ? t : 1 - t;
            // s is the fold progress, which grows with t going forward and shrinks going back. The
            // corner moves 2w·s to the left and up to h/4 upward along a sine arc. (mx, my) is the
            // midpoint between the corner at (w, h) and its new spot.
            float nx = 2 * w * s, ny = (float) (h / 4f * Math.sin(Math.PI * s));
            float mx = w - nx / 2, my = h - ny / 2;
            if (turnNext) {
                // Going forward, the new page lies below while the old page folds away. Going
                // back, the old page lies below while the new page folds in.
                drawPage(canvas);
            } else {
                canvas.drawBitmap(turnFrom, 0, 0, null);
            }
            canvas.save();
            // Only the part of the upper page on the side of the fold away from the original
            // corner stays flat and is drawn.
            canvas.clipPath(half(w, h, mx, my, -nx, -ny, false));
            if (turnNext) {
                canvas.drawBitmap(turnFrom, 0, 0, null);
            } else {
                drawPage(canvas);
            }
            canvas.restore();
            // At s 0 there is no fold, so no back is drawn.
            if (nx > 0) {
                // The flap beyond the fold is mirrored across it, painted with the page
                // background, then covered with a translucent dark layer to shade it.
                Path back = half(w, h, mx, my, nx, ny, true);
                backPaint.setColor(ReaderSettings.bgColor);
                canvas.drawPath(back, backPaint);
                backPaint.setColor(0x30000000);
                canvas.drawPath(back, backPaint);
            }
        }
        // Invalidating every frame keeps the animation running until t reaches 1.
        invalidate();
    }

    /** 页面上 (x-mx, y-my)·(nx, ny) >= 0 的部分；reflect 时沿折线翻到另一侧 */
    private static Path half(int w, int h, float mx, float my, float nx, float ny, boolean reflect) {
        // Walks the four page corners in order. Each corner on the kept side is added, and each
        // edge that crosses the line adds its crossing point, which gives a convex polygon.
        float[] xs = {0, w, w, 0}, ys = {0, 0, h, h};
        // The floor on the squared length avoids dividing by zero when the normal is zero.
        float nn = Math.max(nx * nx + ny * ny, 1e-6f);
        Path path = new Path();
        int n = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            float di = (xs[i] - mx) * nx + (ys[i] - my) * ny, dj = (xs[j] - mx) * nx + (ys[j] - my) * ny;
            for (int k = 0; k < 2; k++) {
                float x, y;
                if (k == 0 && di >= 0) {
                    x = xs[i];
                    y = ys[i];
                } else if (k == 1 && (di >= 0) != (dj >= 0)) {
                    // f is where the signed distance reaches zero along the edge: di 3 and dj -1
                    // give f 0.75.
                    float f = di / (di - dj);
                    x = xs[i] + (xs[j] - xs[i]) * f;
                    y = ys[i] + (ys[j] - ys[i]) * f;
                } else {
                    continue;
                }
                if (reflect) {
                    // Reflects the point across the line by subtracting twice its projection on
                    // the normal.
                    float d = 2 * ((x - mx) * nx + (y - my) * ny) / nn;
                    x -= d * nx;
                    y -= d * ny;
                }
                if (n++ == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
        }
        path.close();
        return path;
    }

    /** 画当前页；滚屏阅读时从本页第 scrollLines 行画起 */
    private void drawPage(Canvas canvas) {
        canvas.drawColor(ReaderSettings.bgColor);
        if (doc == null || book == null || pending) {
            return;
        }
        String t = book.text;
        int pos = pages[page];
        // In scroll mode, lines already moved off the top are skipped, so the lines drawn run into
        // the next page.
        for (int i = 0; i < scrollLines; i++) {
            pos = nextLine(pos);
        }
        // The first baseline sits one text size below the top margin.
        float y = ReaderSettings.topMargin + ReaderSettings.textSize;
        for (int i = 0; i < linesPerPage && pos < t.length(); i++) {
            int next = nextLine(pos);
            int e = next;
            // Trailing CR and LF are trimmed before drawing, so they are not drawn as glyphs.
            while (e > pos && (t.charAt(e - 1) == '\n' || t.charAt(e - 1) == '\r')) {
                e--;
            }
            canvas.drawText(t, pos, e, ReaderSettings.leftMargin, y, paint);
            y += lineHeight();
            pos = next;
        }
        int w = getWidth(), h = getHeight();
        // The chapter name is drawn on the header baseline, and the customer draws its header
        // content.
        if (ReaderSettings.showHeader) {
            if (doc.chapterName != null) {
                canvas.drawText(doc.chapterName, ReaderSettings.leftMargin, ReaderSettings.headerHeight, headPaint);
            }
            if (customer != null) {
                customer.draw(getContext(), canvas, w, h, doc.percent, true);
            }
        }
        if (ReaderSettings.showFooter && customer != null) {
            // The shared footer time text is refreshed on every page draw, before the customer
            // draws the footer.
            ReaderSettings.footerText = new SimpleDateFormat("HH:mm").format(new Date());
            customer.draw(getContext(), canvas, w, h, doc.percent, false);
        }
    }
}

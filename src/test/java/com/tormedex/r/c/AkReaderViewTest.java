/*
 * Robolectric tests for the reader view. Each test writes the same long text to a temporary file,
 * opens it in a view laid out at 480 by 800 with fixed margins and text size, and then pages
 * through it by direct calls, taps or timers. The tests check that page starts are byte offsets
 * into the file, that the pages join back into the full text, which listener events fire and in
 * what order, and what the drawn frames look like while a page turns. Every open idles the main
 * looper so the document is ready before getDocument is read.
 */
package com.tormedex.r.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tormedex.reader.core.DocInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AkReaderViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A line number, ASCII words and Chinese characters, ended by CRLF and repeated 120 times, so
     * the byte length differs from the character count in both UTF-8 and GBK, which is what the
     * byte-offset checks rely on.
     */
    static final String TEXT;

    static {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            sb.append("第").append(i).append("段 Spring dawn：春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。\r\n");
        }
        TEXT = sb.toString();
    }

    /** Records the listener calls; next is what getNextDocInfo hands out. */
    static class Events implements OnPageChangeListener, OnMenuAreaClickListener {
        /**
         * Each listener call is logged as a short string, so a test can compare the whole sequence
         * at once.
         */
        final List<String> log = new ArrayList<>();
        /**
         * While this stays null, asking for the next chapter yields nothing, and the view stays on
         * the end of the current file.
         */
        DocInfo next;

        public void onTurnNextPage(DocInfo doc) { log.add("turnNext"); }
        public void onTurnPrePage(DocInfo doc) { log.add("turnPre"); }
        public DocInfo getNextDocInfo() { log.add("askNext"); return next; }
        public DocInfo getPreDocInfo() { log.add("askPre"); return null; }
        public void onChapterEnd(DocInfo doc, boolean userTurn) { log.add("end:" + userTurn); }
        public void onChapterStart(DocInfo doc, boolean userTurn) { log.add("start:" + userTurn); }
        public void onOpenBook() { log.add("open"); }
        public void onClick() { log.add("menu"); }
    }

    AkReaderView view;
    Events events = new Events();

    @Before
    public void setUp() {
        // The settings are static and shared by every view, so they are reset before each test;
        // settingsChangeKeepsTheTextShown raises textSize, and without the reset that change would
        // leak into later tests.
        ReaderSettings.topMargin = ReaderSettings.bottomMargin = 40;
        ReaderSettings.leftMargin = ReaderSettings.rightMargin = 20;
        ReaderSettings.textSize = 30;
        view = new AkReaderView(RuntimeEnvironment.getApplication(), null);
        view.setOnPageChangeListener(events);
        view.setOnMenuAreaClickListener(events);
        // The layout fixes the 480 by 800 size that the tap coordinates and the frame bitmaps
        // below assume.
        view.layout(0, 0, 480, 800);
    }

    /**
     * The file is head followed by TEXT encoded in charset; head is empty or a byte-order mark, so
     * offsets inside the text shift by the length of head.
     */
    File write(String name, byte[] head, String charset) throws Exception {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(head);
        out.write(TEXT.getBytes(charset));
        out.close();
        return f;
    }

    /**
     * pos is the requested start byte. The result is the view's own document after opening, not
     * the DocInfo passed in, so it shows where the view actually landed.
     */
    DocInfo open(File f, long pos) {
        DocInfo d = new DocInfo();
        d.path = f.getPath();
        d.startPosition = pos;
        view.open(d);
        // Idling runs any work that open queued on the main thread, so the page and the open event
        // exist before the document is read.
        shadowOf(Looper.getMainLooper()).idle();
        return view.getDocument();
    }

    /** Pages from the first to the last: each page's text, checking its start is the byte offset of that text. */
    List<String> pages(File f, int bom, String charset) throws Exception {
        List<String> texts = new ArrayList<>();
        DocInfo d = open(f, 0);
        StringBuilder before = new StringBuilder();
        while (true) {
            // A page starts at the mark length plus the encoded length of all earlier pages. For
            // the file with a UTF-8 mark, the first page must start at 3, not at 0.
            assertEquals(bom + before.toString().getBytes(charset).length, d.startPosition);
            texts.add(d.pageText);
            before.append(d.pageText);
            view.turnNext(false);
            // On the last page turnNext finds no next chapter and leaves the start unchanged,
            // which is the only way out of the loop.
            if (view.getDocument().startPosition == d.startPosition) break;
            d = view.getDocument();
        }
        // The joined pages must equal TEXT exactly, so no character is dropped or repeated at a
        // page break.
        assertEquals(TEXT, before.toString());
        return texts;
    }

    @Test
    public void encodingsGiveTheSamePagesAtByteOffsets() throws Exception {
        // The same text must split into the same pages without a mark, with a UTF-8 mark, and in
        // GBK; only the byte offsets differ.
        List<String> utf8 = pages(write("a.txt", new byte[0], "UTF-8"), 0, "UTF-8");
        assertTrue(utf8.size() > 5);
        assertEquals(utf8, pages(write("b.txt", new byte[]{(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, "UTF-8"), 3, "UTF-8"));
        assertEquals(utf8, pages(write("c.txt", new byte[0], "GBK"), 0, "GBK"));
    }

    @Test
    public void opensOnThePageHoldingAnOffsetAndPagesBackAndForth() throws Exception {
        File f = write("a.txt", new byte[0], "UTF-8");
        List<Long> starts = new ArrayList<>();
        // A negative offset lands on the first page, and the first event logged is the open.
        DocInfo d = open(f, -5);
        assertEquals(0, d.startPosition);
        assertEquals("open", events.log.get(0));
        for (int i = 0; i < 4; i++) {
            starts.add(view.getDocument().startPosition);
            view.turnNext(false);
        }
        for (int i = 3; i >= 0; i--) {
            view.turnPre(false);
            assertEquals(starts.get(i), (Long) view.getDocument().startPosition);
        }
        // An offset 7 bytes into page 2, and the last byte before page 3, must both open at page
        // 2's start, so the view snaps back to the page that holds the offset.
        assertEquals(starts.get(2), (Long) open(f, starts.get(2) + 7).startPosition);
        assertEquals(starts.get(2), (Long) open(f, starts.get(3) - 1).startPosition);

        // An offset past the end opens the last page at 100 percent, and the file's final byte
        // resolves to the same page.
        DocInfo last = open(f, Long.MAX_VALUE);
        assertEquals(100f, last.percent, 0f);
        assertEquals(last.startPosition, open(f, f.length() - 1).startPosition);
        assertTrue(TEXT.endsWith(last.pageText));
    }

    @Test
    public void settingsChangeKeepsTheTextShown() throws Exception {
        File f = write("a.txt", new byte[0], "UTF-8");
        open(f, 0);
        for (int i = 0; i < 5; i++) view.turnNext(false);
        long shown = view.getDocument().startPosition;
        // A larger text size fits less text on a page, so refresh(true) must split the pages again
        // around the text being shown.
        ReaderSettings.textSize = 44;
        view.refresh(true);
        DocInfo d = view.getDocument();
        // Together these assertions require the new page to start no later than the old start and
        // to still contain that byte within its encoded length.
        assertTrue(d.startPosition <= shown);
        assertTrue(shown < d.startPosition + d.pageText.getBytes("UTF-8").length);
        // A start equal to the old one would mean the pages were not split again for the new size.
        assertTrue(d.startPosition != shown);
    }

    @Test
    public void turningPastTheEndAsksForTheNextChapter() throws Exception {
        File f = write("a.txt", new byte[0], "UTF-8");
        open(f, Long.MAX_VALUE);
        events.log.clear();
        view.turnNext(false);
        // At the end, with no next chapter, the view asks for one and then reports the chapter
        // end; it does not turn the page.
        assertEquals("[askNext, end:true]", events.log.toString());

        // Once a GBK file is offered as the next chapter, the same turn reports turnNext and then
        // opens that file at offset 0.
        events.next = new DocInfo();
        events.next.path = write("b.txt", new byte[0], "GBK").getPath();
        events.log.clear();
        view.turnNext(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[askNext, turnNext, open]", events.log.toString());
        assertEquals(events.next.path, view.getDocument().path);
        assertEquals(0, view.getDocument().startPosition);

        events.log.clear();
        // At the start of the new file, turning back asks for a previous chapter, gets null and
        // reports the chapter start.
        view.turnPre(false);
        assertEquals("[askPre, start:true]", events.log.toString());
    }

    /**
     * A down and an up at the same point 50 ms apart make a tap; y 400 is the vertical middle of
     * the 800-pixel view.
     */
    void tap(float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 400, 0));
    }

    @Test
    public void centreTapOpensTheMenuAndSideTapsTurn() throws Exception {
        open(write("a.txt", new byte[0], "UTF-8"), 0);
        events.log.clear();
        // On a 480-pixel width, x 240 is the centre and opens the menu, 460 on the right turns
        // forward, and 10 on the left turns back.
        tap(240);
        assertEquals("[menu]", events.log.toString());
        tap(460);
        long second = view.getDocument().startPosition;
        assertTrue(second > 0);
        tap(10);
        assertEquals(0, view.getDocument().startPosition);
        assertEquals("[menu, turnNext, turnPre]", events.log.toString());
    }

    @Test
    public void autoReadTurnsOnATimerUntilPaused() throws Exception {
        open(write("a.txt", new byte[0], "UTF-8"), 0);
        // Style 3 turns pages on a timer: 3 seconds of looper time must move past the first page,
        // and after pauseAnim another 9 seconds must move nothing.
        view.setAnim(3);
        view.setSpeed(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        long after = view.getDocument().startPosition;
        assertTrue(after > 0);
        view.pauseAnim();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(after, view.getDocument().startPosition);
    }

    /** 画一帧，name 不为 null 时存成 target/name.png */
    Bitmap frame(String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        // The PNG path is relative to the working directory, so a target directory must exist
        // there.
        if (name != null) b.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/" + name + ".png"));
        return b;
    }

    @Test
    public void eachTurnStyleAnimatesToTheNewPageAndNoneSwapsAtOnce() throws Exception {
        File f = write("a.txt", new byte[0], "UTF-8");
        Bitmap next = null;
        // Each style reopens the file at offset 0 and turns once, so every style should end on the
        // same second page.
        for (int style : new int[]{0, 1, 2, 5}) {
            open(f, 0);
            view.setAnim(style);
            Bitmap old = frame(null);
            tap(460);
            Bitmap first = frame(null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
            Bitmap mid = frame("turn-style-" + style);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Bitmap end = frame(null);
            // Style 0 runs first, and its frame right after the tap is already the second page;
            // that frame becomes the reference the later styles must end on.
            next = style == 0 ? first : next;
            assertTrue(next.sameAs(end));
            assertFalse(end.sameAs(old));
            // Only style 0 may show the old or the new page at 160 ms; every other style must
            // still be drawing a picture between the two.
            assertEquals(style == 0, mid.sameAs(end) || mid.sameAs(old));
        }
    }

    @Test
    public void autoReadModelFourScrollsTheTextUpLineByLine() throws Exception {
        open(write("a.txt", new byte[0], "UTF-8"), 0);
        view.setAnim(4);
        view.setSpeed(10); // 一页 3 秒，17 行，一行约 176 毫秒
        Bitmap before = frame(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Bitmap after = frame("auto-read-scroll");
        // After 200 ms, just over one line's time, the text has moved up 42 pixels: the 588 rows
        // from y 82 before the move match the 588 rows from y 40, the top margin, after it.
        assertTrue(Bitmap.createBitmap(before, 0, 82, 480, 588).sameAs(Bitmap.createBitmap(after, 0, 40, 480, 588)));
        // Scrolling line by line does not change the page's start offset yet.
        assertEquals(0, view.getDocument().startPosition);
    }
}

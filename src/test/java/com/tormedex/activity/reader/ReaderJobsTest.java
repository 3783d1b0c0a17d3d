/*
 * Robolectric tests drive the reader screen the way a user would, against a BookServer running on
 * the local machine. Before each test, the setup starts the server, points the app's network
 * config at it, installs the signature and binds the prepare service. Each test then seeds the
 * book database and chapter files and opens the reader from the shelf, through
 * ReaderUtils.openBook, from the detail page or with a direct intent. It taps, turns pages,
 * presses keys and clicks menu items, then asserts on the current document, toasts, dialogs and
 * stored rows. The helpers share the main looper: settle, tap and turnPastEnd pump it so that
 * background loads and posted UI work have landed before an assertion reads state.
 */
package com.tormedex.activity.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.net.NetApi;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.r.c.ReaderSettings;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.service.BookShelfHelper;
import com.tormedex.service.PerpareDataService;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.BookServer;

/**
 * 阅读界面：从书架或 ReaderUtils.openBook 打开，像用户那样点、翻、按键，对着替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * Started on port 0 in each setup, so a free port is chosen; one test stops it and starts a
     * new instance, so the field is reassigned and teardown stops whichever instance is current.
     */
    BookServer server;
    /**
     * Bound prepare service; its bookDirectory is the root under which addBook writes the chapter
     * files.
     */
    PerpareDataService service;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Book id that addBook writes; a test that needs another id must assign it before calling
     * addBook.
     */
    String id = "1001";

    @Before
    public void host() throws Exception {
        // The server must start first, because its port is only known afterwards and is needed for
        // setServerIp below.
        server = BookServer.start(0);
        // External storage is reported as mounted so that chapter files and txt books can be
        // written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        TestSignature.install();
        service = TestServices.bindPrepareService();
        AppConfigManager.getInstance(app).setReadRemind(2); // 阅读提醒只在它的测试里出现
    }

    @After
    public void stop() throws Exception {
        // Waits for the prepare service's pending loads before the server goes away.
        TestServices.awaitLoads();
        server.stop();
    }

    /**
     * Ten rounds of a 100 ms real sleep followed by draining the main looper, about one second in
     * all; background threads advance in real time, while their posted results only run when the
     * paused main looper is idled.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * n copies of one fixed sentence, each ending in a newline: body(40) fills an ordinary
     * chapter, and body(300) makes a chapter span many pages.
     */
    static String body(int n) {
        return String.join("", Collections.nCopies(n, "桥头的茶摊，晨雾里有人挑着水走过青石桥。\n"));
    }

    /** 在线书：count 章，前 downloaded 章已在盘上，第 charged 章起收费 */
    void addBook(int status, int isEnd, int payWay, int isAddBook, int count, int downloaded, int charged) {
        // Flags are stored exactly as passed. For example, addBook(1, 2, 2, 2, 3, 1, 99) gives
        // three chapters, only chapter 1 on disk, and none charged, because 99 is past the last
        // chapter.
        BookInfo book = new BookInfo();
        book.bookid = id;
        book.bookname = "书" + id;
        book.bookfrom = 1;
        book.bookstatus = status;
        book.isEnd = isEnd;
        book.payWay = payWay;
        book.isAddBook = isAddBook;
        // Reading position starts at chapter 1.
        book.currentCatelogId = "1";
        book.coverurl = "drawable://2130837508";
        BookDbUtil.insertBook(app, book);
        for (int i = 1; i <= count; i++) {
            CatelogInfo c = new CatelogInfo(id, "" + i);
            c.catelogname = "第" + i + "章";
            // With charged = 3, chapters 1 and 2 get "1" and chapter 3 gets "0"; the catalogue
            // then tags row 2 as charged.
            c.ispay = i >= charged ? "0" : "1";
            c.isalreadypay = "1";
            // The first downloaded chapters get "0" and a real file; the rest have no path and
            // must be fetched from the server.
            c.isdownload = i <= downloaded ? "0" : "1";
            if (i <= downloaded) {
                c.path = service.bookDirectory + id + "/" + i + ".kf";
                // Each file holds the chapter name on its first line followed by the body text, so
                // the page text begins with the chapter name.
                FileUtil.writeFile(c.catelogname + "\n" + body(40), c.path);
            }
            BookDbUtil.insertCatelog(app, c);
        }
    }

    /** 像目录、书签那样经 ReaderUtils.openBook 打开 */
    ReaderActivity open(String bookId, String chapterId) throws Exception {
        // A bare Activity acts as the caller; openBook must return true and record a
        // ReaderActivity intent on it, which start then turns into a running reader.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ReaderUtils.openBook(host, BookDbUtil.getCatelog(app, bookId, chapterId), 0));
        return start(host, ReaderActivity.class);
    }

    /**
     * Takes the next intent recorded on from, which consumes it, checks that it targets screen,
     * builds the activity from that same intent with its extras, and settles so the first chapter
     * is loaded.
     */
    static <T extends Activity> T start(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return started;
    }

    /**
     * The reader's current page; tests read chapterId, chapterName, startPosition, percent and
     * pageText from it.
     */
    static DocInfo doc(ReaderActivity reader) {
        return reader.getReader().getDocument();
    }

    static void tap(ReaderActivity reader, float xPart) {
        tap(reader.getReader(), xPart);
    }

    /**
     * Down and up at the same point, 50 ms apart, at xPart of the width and mid-height; tests use
     * 0.9 to turn forward, 0.1 to turn back and 0.5 to toggle the menu, then idle the looper so
     * the result is applied.
     */
    static void tap(View v, float xPart) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * xPart, v.getHeight() / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * xPart, v.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void back(ReaderActivity reader) {
        // The reader handles back on key-up, so the event is sent through onKeyUp rather than
        // onBackPressed.
        reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** 翻过本章最后一页，等到换章或出了对话框 */
    static void turnPastEnd(ReaderActivity reader) throws Exception {
        // At most eight turns, stopping as soon as the chapter id changes or a dialog is shown;
        // the settle after each turn lets a next-chapter fetch finish. If neither happens, it
        // simply returns and the caller's assertion catches it.
        String chapter = doc(reader).chapterId;
        for (int i = 0; i < 8 && chapter.equals(doc(reader).chapterId) && shown(reader) == null; i++) {
            reader.turnNextPage();
            settle();
        }
    }

    /** 第一个显示 what 文字（或是 what 类）的视图 */
    static View find(View v, Object what) {
        // Matches by class when what is a Class, otherwise by exact TextView text; the search is
        // depth-first in child order, so the first match in pre-order is returned.
        View found = what instanceof Class ? (((Class<?>) what).isInstance(v) ? v : null)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString()) ? v : null;
        // The loop ends as soon as a child subtree returns a match.
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), what);
        }
        return found;
    }

    /** owner 上正显示着的最后一个对话框 */
    static Dialog shown(Activity owner) {
        Dialog last = null;
        // Robolectric's list holds every dialog shown during the test, including those of earlier
        // readers, so ownership must be checked here.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            // Unwraps ContextWrapper layers, such as a themed dialog context, until the owner is
            // reached or the chain ends at a non-wrapper.
            while (c instanceof ContextWrapper && c != owner) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // Later matches overwrite earlier ones, so the result is the most recently shown
            // dialog still showing, or null if there is none.
            last = d.isShowing() && c == owner ? d : last;
        }
        return last;
    }

    static String toast() {
        // Only the latest toast is kept, so a toast from an earlier step still counts until a new
        // one replaces it.
        return ShadowToast.getTextOfLatestToast();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static View row(Activity a, int list, int i) {
        ListView l = (ListView) a.findViewById(list);
        // Builds a fresh row view with no recycled view and no attachment to the list, so
        // performClick on it reaches only the listeners the adapter sets on that view.
        return l.getAdapter().getView(i, null, l);
    }

    static String tips(Activity catalogue, int i) {
        return ((TextView) row(catalogue, R.id.listView_catelog, i).findViewById(R.id.textView_fee_tips)).getText().toString();
    }

    @Test
    public void aShelfCoverOpensTheChapterPagesTurnAndTheNextChapterIsFetchedTillTheRecommendation() throws Exception {
        // Serial flags (1, 2), three chapters, only chapter 1 on disk, none charged: chapter 2 and
        // 3 must come from the server.
        addBook(1, 2, 2, 2, 3, 1, 99);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((View) find(main.getWindow().getDecorView(), "书1001").getParent()).findViewById(R.id.ivBookImg_click).performClick();
        // Gives delayed work after the cover click two seconds of looper time before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ReaderActivity reader = start(main, ReaderActivity.class);
        assertEquals("书1001", text(reader, R.id.textview_book_name));
        assertEquals("第1章", doc(reader).chapterName);
        assertEquals(0, doc(reader).startPosition);
        tap(reader, 0.9f);
        long second = doc(reader).startPosition;
        assertTrue(second > 0);

        // 页脚：章名、时钟、进度，半格电
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        reader.getReader().draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The footer is drawn last, so its three texts are the final draw events: chapter name,
        // HH:MM clock, then the percent string.
        int n = drawn.getTextHistoryCount();
        assertEquals("第1章", drawn.getDrawnTextEvent(n - 3).text);
        assertTrue(drawn.getDrawnTextEvent(n - 2).text.matches("\\d\\d:\\d\\d"));
        assertEquals(reader.getPercentStr(doc(reader).percent / 100F), drawn.getDrawnTextEvent(n - 1).text);
        int rects = drawn.getRectPaintHistoryCount();
        // Of the final rects, the third from the end is the battery outline and the last is the
        // charge fill; the test expects the fill to cover about half the outline, within 0.05.
        RectF outline = drawn.getDrawnRect(rects - 3).rect, charge = drawn.getDrawnRect(rects - 1).rect;
        assertEquals(0.5f, (charge.right + 1.5f - outline.left) / outline.width(), 0.05f);

        // A left tap goes back to the chapter start, and volume-down moves forward to the same
        // second page again.
        tap(reader, 0.1f);
        assertEquals(0, doc(reader).startPosition);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(second, doc(reader).startPosition);
        // Passing the end of chapter 1 fetches chapter 2 from the server, and its catalogue row
        // becomes available.
        turnPastEnd(reader);
        assertEquals("第2章", doc(reader).chapterName);
        assertTrue(BookDbUtil.getCatelog(app, "1001", "2").isAvailable());
        // Turning back from chapter 2's first page lands on chapter 1's last page, which starts
        // after the second page.
        reader.turnPrePage();
        settle();
        assertEquals("第1章", doc(reader).chapterName);
        assertTrue(doc(reader).startPosition > second);
        // Chapter 1 to 2, chapter 2 to 3, then past chapter 3's end, where the recommendation
        // dialog appears.
        turnPastEnd(reader);
        turnPastEnd(reader);
        turnPastEnd(reader);
        Dialog recommend = shown(reader);
        assertTrue(recommend instanceof RecommendBookDialog);
        // Choosing a recommended book opens its detail page with a bookInfoBean extra and closes
        // the reader.
        find(recommend.getWindow().getDecorView(), RecommendBookView.class).performClick();
        settle();
        assertTrue(start(reader, BookDetailActivity.class).getIntent().hasExtra("bookInfoBean"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void aNextChapterThatCannotBeFetchedKeepsThePageAndSaysWhy() throws Exception {
        addBook(1, 2, 2, 2, 2, 1, 99);
        // With the server down, chapter 2, which is not on disk, cannot be fetched.
        server.stop();
        ReaderActivity reader = open("1001", "1");
        turnPastEnd(reader);
        assertEquals("第1章", doc(reader).chapterName);
        assertEquals(app.getString(R.string.net_work_notcool), toast());
        // A new instance is started so that teardown has a running server to stop.
        server = BookServer.start(0);
    }

    @Test
    public void theEndOfASerialSaysItIsReadToTheLatestChapter() throws Exception {
        // Set before addBook so that the book and its chapters are stored under 1002.
        id = "1002";
        // Flags (2, 1) and all four chapters on disk: opening the last chapter and passing its end
        // should give the latest-chapter dialog instead of a fetch.
        addBook(2, 1, 2, 2, 4, 4, 99);
        ReaderActivity reader = open("1002", "4");
        turnPastEnd(reader);
        assertTrue(shadowOf((AlertDialog) shown(reader)).getTitle().toString().contains("已读到最新章节"));
    }

    @Test
    public void theMenuMarksReportsAndOpensTheCatalogueAndDetail() throws Exception {
        // Chapters 1 and 2 on disk, chapter 3 charged from 3 on.
        addBook(1, 2, 2, 2, 3, 2, 3);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_titleBar).getVisibility());
        // Three toggles in a row: add, delete, then add again, which leaves one bookmark on the
        // first page for the mark tab below.
        click(reader, R.id.toggleButton_mark);
        assertEquals("已成功添加书签。", toast());
        click(reader, R.id.toggleButton_mark);
        assertEquals("书签已删除。", toast());
        click(reader, R.id.toggleButton_mark);
        back(reader);
        reader.turnNextPage();
        Thread.sleep(600); // closeMenu 后 500 毫秒内不开菜单
        tap(reader, 0.5f); // 未加书签的一页：开关复位，没删什么
        // The latest toast is still the add from the third toggle, so reopening the menu on an
        // unmarked page raised no delete toast.
        assertEquals("已成功添加书签。", toast());

        click(reader, R.id.linearlayout_more_function);
        // The more-functions menu is a PopupWindow, reached through the application shadow rather
        // than through the activity's views.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_reader_feckback_error).performClick();
        ((AlertDialog) shown(reader)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The error report is confirmed with the positive button, and settle lets the request to
        // the server finish before the thanks toast is checked.
        settle();
        assertEquals("感谢反馈，我们会尽快处理", toast());
        click(reader, R.id.linearlayout_more_function);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_reader_detail).performClick();
        assertEquals("1001", start(reader, BookDetailActivity.class).getIntent().getStringExtra("bookId"));

        click(reader, R.id.reader_menu_catelog);
        // Each catalogue row's tip comes from the addBook flags: row 0 is on disk and row 2 is
        // charged.
        ReaderCatelogActivity catalogue = start(reader, ReaderCatelogActivity.class);
        ListView list = (ListView) catalogue.findViewById(R.id.listView_catelog);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("已下载", tips(catalogue, 0));
        assertEquals("收费", tips(catalogue, 2));
        // Reversing the order puts chapter 3 first, so row 1 is then chapter 2.
        click(catalogue, R.id.toggleButton_order);
        assertEquals("第3章", ((BookMark) list.getAdapter().getItem(0)).chapterName);
        row(catalogue, R.id.listView_catelog, 1).performClick();
        assertEquals("第2章", doc(start(catalogue, ReaderActivity.class)).chapterName);

        click(catalogue, R.id.radioButton_mark);
        // Exactly one bookmark remains, from the third toggle on chapter 1.
        assertEquals(1, ((ListView) catalogue.findViewById(R.id.listView_mark)).getAdapter().getCount());
        row(catalogue, R.id.listView_mark, 0).performClick();
        assertEquals("第1章", doc(start(catalogue, ReaderActivity.class)).chapterName);
    }

    @Test
    public void theOnlineCatalogueDownloadsTheFollowingChaptersWithProgress() throws Exception {
        addBook(2, 2, 2, 2, 3, 1, 99);
        ReaderActivity reader = open("1001", "1");
        click(reader, R.id.reader_menu_catelog);
        ReaderCatelogActivity catalogue = start(reader, ReaderCatelogActivity.class);
        final StringBuilder seen = new StringBuilder();
        ((TextView) catalogue.findViewById(R.id.textview_download_progress)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { seen.append(s); }
            public void afterTextChanged(Editable s) { }
        });
        click(catalogue, R.id.relative_purchased_chapters);
        // Polls up to 100 times, 50 ms apart, until the last chapter is stored as downloaded.
        for (int i = 0; i < 100 && !BookDbUtil.getCatelog(app, "1001", "3").isAvailable(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        // The recorded texts are passed as the failure message, so a failed check shows every
        // progress value seen.
        assertTrue(seen.toString(), seen.toString().contains("(100%)"));
        assertEquals("下载后续已购章节", text(catalogue, R.id.textview_download_des));
        assertEquals("已下载", tips(catalogue, 2));
    }

    @Test
    public void theProgressPanelDragsChangesChapterAndGoesBack() throws Exception {
        addBook(1, 2, 2, 2, 3, 3, 99);
        // Chapter 2 is rewritten long, so one page is a small share of it and a stop near 70%
        // lands within the tolerance.
        FileUtil.writeFile(body(300), BookDbUtil.getCatelog(app, id, "2").path); // 页多：停处离 70% 不到一页
        ReaderActivity reader = open("1001", "2");
        tap(reader, 0.5f);
        View bar = reader.findViewById(R.id.seekBar_readProgress);
        // The seek bar's edges meet the previous and next labels exactly.
        assertEquals(reader.findViewById(R.id.textView_preChapter).getRight(), bar.getLeft()); // 进度条占满两个标签之间
        assertEquals(reader.findViewById(R.id.textView_nextChapter).getLeft(), bar.getRight());
        assertTrue(bar.getWidth() > reader.findViewById(R.id.relativelayout_menu_content).getWidth() / 2);
        tap(bar, 0.7f); // 按下、松开：停在松开处
        // A tap at 0.7 of the bar moves the chapter to about 70%, plus or minus 8.
        assertEquals(70, doc(reader).percent, 8);
        click(reader, R.id.layout_progressBack);
        // Going back returns to the position the menu opened on, the chapter start.
        assertEquals(0, doc(reader).startPosition);
        click(reader, R.id.textView_nextChapter);
        settle();
        assertEquals("第3章", doc(reader).chapterName);
        // Gives the chapter change a second of looper time before going back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a chapter change, going back returns to the earlier chapter, not just to an
        // offset.
        click(reader, R.id.layout_progressBack); // 换章后回到原位置：回到原来那一章
        settle();
        assertEquals("第2章", doc(reader).chapterName);
        click(reader, R.id.textView_preChapter);
        settle();
        assertEquals("第1章", doc(reader).chapterName);
    }

    @Test
    public void theCatalogueOpensAtTheChapterBeingReadAndARowOpensItsChapter() throws Exception {
        // Forty chapters, all on disk, with the reader opened at 35.
        addBook(1, 2, 2, 2, 40, 40, 99);
        ReaderActivity reader = open("1001", "35");
        tap(reader, 0.5f);
        click(reader, R.id.reader_menu_catelog);
        ReaderCatelogActivity catalogue = start(reader, ReaderCatelogActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // 列表平滑滚动
        ListView list = (ListView) catalogue.findViewById(R.id.listView_catelog);
        // Index 34 is chapter 35, so the list's top row is the chapter being read.
        assertEquals(34, list.getFirstVisiblePosition());
        // The third visible child is index 36, which is chapter 37.
        list.getChildAt(2).performClick();
        assertEquals("第37章", doc(start(catalogue, ReaderActivity.class)).chapterName);
    }

    @Test
    public void autoReadTurnsPagesTillBackAndSettingsBrightnessAndNightModeApply() throws Exception {
        // One chapter, so every page turn stays inside it.
        addBook(1, 2, 2, 2, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        click(reader, R.id.ll_auto_read);
        // Twenty seconds of looper time with auto-read on must have turned at least one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        long turned = doc(reader).startPosition;
        assertTrue(turned > 0);
        back(reader);
        assertEquals("您已退出自动阅读模式", toast());
        // Another twenty seconds after leaving auto-read must leave the position unchanged, and
        // that back press must not close the reader.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(turned, doc(reader).startPosition);
        assertFalse(reader.isFinishing());
        tap(reader, 0.5f);
        click(reader, R.id.reader_menu_more);
        // Brightness starts out following the system setting.
        assertTrue(((RadioButton) reader.findViewById(R.id.bt_setting1_xitong)).isChecked());
        click(reader, R.id.bt_setting1_c2);
        assertEquals(0xffe9dfc7, ReaderSettings.bgColor);
        click(reader, R.id.bt_setting1_im1);
        assertEquals(1, ReaderSettings.animMode);
        click(reader, R.id.bt_setting1_10m);
        assertEquals(1, AppConfigManager.getInstance(reader).getScreenOffTime());
        float size = ReaderSettings.textSize;
        String label = text(reader, R.id.tv_setting1_font);
        // Larger then smaller text size: the size and its label must both return to their starting
        // values.
        click(reader, R.id.bt_setting1_b1);
        assertTrue(ReaderSettings.textSize > size);
        assertFalse(label.equals(text(reader, R.id.tv_setting1_font)));
        click(reader, R.id.bt_setting1_b2);
        assertEquals(size, ReaderSettings.textSize, 0.01f);
        assertEquals(label, text(reader, R.id.tv_setting1_font));

        click(reader, R.id.reader_menu_brightness);
        // The brightness panel is the first child of the menu content once the brightness menu is
        // open.
        ViewGroup panel = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.relativelayout_menu_content)).getChildAt(0);
        panel.getChildAt(1).performClick(); // 不再跟随系统
        // Leaving system brightness applies a window brightness of 128 out of 255.
        assertEquals(128 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.01f);

        click(reader, R.id.toggleButton_mode);
        assertEquals("进入夜间阅读模式", toast());
        assertEquals(1, AppConfigManager.getInstance(reader).getNightModeState());
    }

    @Test
    public void offlineDownloadOffersTenFiftyOrAHundredAndShowsProgress() throws Exception {
        // Three chapters, only chapter 1 on disk, with payWay 1.
        addBook(2, 2, 1, 2, 3, 1, 99);
        ReaderActivity reader = open("1001", "1");
        click(reader, R.id.reader_menu_download);
        AlertDialog choose = (AlertDialog) shown(reader);
        assertEquals(3, choose.getListView().getAdapter().getCount());
        // Picks the first of the three choices on offer.
        shadowOf(choose).clickOnItem(0);
        // Up to 50 settles, about 50 seconds in all, waiting for the completion toast.
        for (int i = 0; i < 50 && !"本本书所有章节已全部缓存完成。".equals(toast()); i++) {
            settle();
        }
        assertEquals("本本书所有章节已全部缓存完成。", toast());
        assertTrue(BookDbUtil.getCatelog(app, "1001", "3").isAvailable());
        assertEquals(100, ((android.widget.ProgressBar) reader.findViewById(R.id.progressbar_download)).getProgress());

        // From the last chapter there is nothing left to download.
        reader = open("1001", "3");
        click(reader, R.id.reader_menu_download);
        assertEquals("亲,后续已无可离线缓存章节!", toast());
    }

    @Test
    public void aLocalTxtOpensRefreshesItsCatalogueAndIsNotCached() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "雨夜.txt");
        FileUtil.writeFile("第一章 雨夜\n" + body(30) + "第二章 来信\n" + body(30), txt.getPath());
        // 导入后的样子（BookDbUtil.addLocalBooks 会载入 UpLoadActivity，其静态的存储目录会留给后面的测试）
        BookInfo book = new BookInfo();
        // For a local book the file path is the book id, and its single catalogue row 0 points at
        // the file itself.
        book.bookid = txt.getPath();
        book.bookfrom = 2;
        book.isAddBook = 2;
        book.currentCatelogId = "0";
        BookDbUtil.insertBook(app, book);
        CatelogInfo whole = new CatelogInfo(book.bookid, "0");
        whole.path = book.bookid;
        whole.isdownload = "0";
        BookDbUtil.insertCatelog(app, whole);
        ReaderActivity reader = open(txt.getPath(), "0");
        // The whole file is one document, so the first page starts at the first heading.
        assertTrue(doc(reader).pageText.startsWith("第一章 雨夜"));

        click(reader, R.id.reader_menu_catelog);
        ReaderCatelogActivity catalogue = start(reader, ReaderCatelogActivity.class);
        assertEquals("刷新目录", text(catalogue, R.id.textview_download_des));
        // For a local book this row refreshes the catalogue by scanning the file instead of
        // downloading.
        click(catalogue, R.id.relative_purchased_chapters);
        settle();
        ListView list = (ListView) catalogue.findViewById(R.id.listView_catelog);
        assertEquals("第二章 来信", ((BookMark) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).chapterName);
        // Turns at most ten pages to reach the second heading, which shows that the scanned
        // catalogue splits the file into chapters.
        for (int i = 0; i < 10 && !"第二章 来信".equals(doc(reader).chapterName); i++) {
            reader.turnNextPage();
        }
        assertEquals("第二章 来信", doc(reader).chapterName);
        click(reader, R.id.reader_menu_catelog); // 扫描过、文件没变：读出存下的目录
        list = (ListView) start(reader, ReaderCatelogActivity.class).findViewById(R.id.listView_catelog);
        assertEquals("第二章 来信", ((BookMark) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).chapterName);

        click(reader, R.id.reader_menu_download);
        // Local books refuse offline download.
        assertEquals("亲,本地书籍不支持离线缓存功能!", toast());
    }

    @Test
    public void aTxtWithoutARecordOpensAsALocalBook() throws Exception {
        // Only a DocInfo in the docInfo extra, with no book row in the database, is passed to the
        // reader.
        DocInfo file = new DocInfo();
        file.path = new File(Environment.getExternalStorageDirectory(), "无记录.txt").getPath();
        file.bookId = file.path;
        file.chapterId = "0";
        FileUtil.writeFile("第一章 雨夜\n" + body(30), file.path);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, new Intent(app, ReaderActivity.class).putExtra("docInfo", file)).setup().get();
        settle();
        assertTrue(doc(reader).pageText.startsWith("第一章 雨夜"));
        click(reader, R.id.reader_menu_download);
        assertEquals("亲,本地书籍不支持离线缓存功能!", toast());
        tap(reader, 0.5f);
        click(reader, R.id.reader_menu_progress);
        // The file has a single heading, so there is no next chapter.
        click(reader, R.id.textView_nextChapter);
        assertEquals("已经是最后一章", toast());
    }

    @Test
    public void backClosesTheMenuThenOffersTheShelfToABookNotOnIt() throws Exception {
        // isAddBook 1: the book is not on the shelf, so leaving the reader asks whether to add it.
        addBook(1, 2, 2, 1, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        // The first back only closes the menu and asks nothing.
        back(reader);
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.layout_titleBar).getVisibility());
        assertNull(shown(reader));
        back(reader);
        ((AlertDialog) shown(reader)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(reader.isFinishing());
        assertEquals(1, BookDbUtil.getBookInfo(app, "1001").isAddBook);

        reader = open("1001", "1");
        // With no menu open, the first back already asks.
        back(reader);
        AlertDialog ask = (AlertDialog) shown(reader);
        assertEquals("加入书架", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(reader.isFinishing());
        // Accepting stores isAddBook 2, the value addBook uses for shelf books elsewhere in these
        // tests.
        assertEquals(2, BookDbUtil.getBookInfo(app, "1001").isAddBook);
    }

    @Test
    public void aFontDownloadedFromTheSettingsAndChosenShowsOnThePage() throws Exception {
        addBook(1, 2, 2, 2, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        click(reader, R.id.reader_menu_more);
        click(reader, R.id.tv_setting1_font);
        ReaderFontActivity fonts = start(reader, ReaderFontActivity.class);
        ListView list = (ListView) find(fonts.getWindow().getDecorView(), ListView.class);
        // Row 0's button must read download first, then use after the download finishes, and each
        // is clicked in turn.
        for (String button : new String[]{"下载", "使用"}) {
            Button b = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.button_download);
            assertEquals(button, b.getText().toString());
            b.performClick();
            settle();
        }
        // Called by hand because the reader never actually stopped; resuming applies the chosen
        // font.
        reader.onResume(); // 回到阅读器
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        reader.getReader().draw(canvas);
        // The first text drawn on the page carries the typeface whose family is the downloaded
        // font file.
        ShadowLegacyTypeface face = Shadow.extract(((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnTextEvent(0).paint.getTypeface());
        assertEquals("DejaVuSansMono.ttf", face.getFontDescription().getFamilyName()); // 下载到应用目录的字体文件
    }

    @Test
    public void aBookOpensWithTheReadReminderTillItsBoxIsTicked() throws Exception {
        // Overrides the setup's value so that the reminder dialog appears on open.
        AppConfigManager.getInstance(app).setReadRemind(1);
        addBook(1, 2, 2, 2, 1, 1, 99);
        Dialog remind = shown(open("1001", "1"));
        assertTrue(remind instanceof ReaderReadRemindDialog);
        ((CheckBox) remind.findViewById(R.id.checkbox_read_remind)).performClick();
        // Four seconds of looper time for the dialog to close after its box is ticked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(remind.isShowing());
        // Once ticked, later opens show no dialog.
        assertNull(shown(open("1001", "1")));
    }

    /** 详情页点“阅读”，章节载入后进入阅读界面 */
    ReaderActivity readFromDetail(String bookId) throws Exception {
        // The detail page loads its book from the server, and the read button starts the reader
        // only after the chapter is loaded, hence the two settles.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(app, BookDetailActivity.class).putExtra("bookId", bookId)).setup().get();
        settle();
        click(detail, R.id.button_read);
        settle();
        return start(detail, ReaderActivity.class);
    }

    @Test
    public void backToTheSavedPlaceReturnsToThePageTheMenuOpenedOn() throws Exception {
        addBook(1, 2, 2, 2, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        reader.turnNextPage();
        // Page two's start is the place saved when the menu opens.
        long saved = doc(reader).startPosition;
        tap(reader, 0.5f);
        // Seeking to 0.9 of the bar moves away from it, and going back must restore it exactly.
        tap(reader.findViewById(R.id.seekBar_readProgress), 0.9f);
        click(reader, R.id.layout_progressBack);
        assertEquals(saved, doc(reader).startPosition);
    }

    @Test
    public void aPagesPercentTurnsBackIntoThatPage() throws Exception {
        addBook(1, 2, 2, 2, 1, 1, 99);
        // The existing note's reason: with a long chapter, one progress step covers more than a
        // byte, so rounding could land on the wrong page.
        FileUtil.writeFile(body(300), BookDbUtil.getCatelog(app, id, "1").path); // 一万字节以上：进度的一个单位超过一个字节
        ReaderActivity reader = open("1001", "1");
        for (DocInfo page = doc(reader); ; page = doc(reader)) {
            // Applying each page's own percent must land on that page's start; the loop ends on
            // the page whose percent is 100.
            reader.applyProgress(page.percent);
            assertEquals(page.startPosition, doc(reader).startPosition);
            if (page.percent == 100) {
                break;
            }
            reader.turnNextPage();
        }
    }

    @Test
    public void theBrightnessPanelFillsTheMenusWidth() throws Exception {
        addBook(1, 2, 2, 2, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        click(reader, R.id.reader_menu_brightness);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup menu = (ViewGroup) reader.findViewById(R.id.relativelayout_menu_content);
        // The panel matches the menu's width, and its first child takes more than half of it.
        assertEquals(menu.getWidth(), menu.getChildAt(0).getWidth());
        assertTrue(((ViewGroup) menu.getChildAt(0)).getChildAt(0).getWidth() > menu.getWidth() / 2);
    }

    @Test
    public void theDetailReplyStoresAFinishedBookOrASerial() throws Exception {
        for (String[] book : new String[][]{{"1001", "12"}, {"1002", "21"}}) {
            // Fetches each book's detail from the server and stores it as the shelf does.
            BookInfoResBeanInfo.BookInfoResBean res = NetApi.getInstance(app).getBookInfo(book[0], 1).getBookInfoBean();
            BookShelfHelper.addBook(app, res.getBookChapterBeanList(), res.getBookDetailInfoResBean(), true,
                    res.getBookChapterBeanList().get(0));
            BookInfo stored = BookDbUtil.getBookInfo(app, book[0]);
            // Status and end flag are joined as digits, for example 1 and 2 give "12" for 1001,
            // and 2 and 1 give "21" for 1002.
            assertEquals(book[1], "" + stored.bookstatus + stored.isEnd);
        }
    }

    @Test
    public void aFinishedBookReadFromItsDetailEndsWithRecommendations() throws Exception {
        // Nothing is seeded; the detail page's fetch stores the book and its chapters.
        ReaderActivity reader = readFromDetail("1001");
        for (int i = 0; i < 4; i++) {
            turnPastEnd(reader);
        }
        // Four chapter ends reach the finished book's last chapter and its recommendations.
        assertTrue(shown(reader) instanceof RecommendBookDialog);
    }

    @Test
    public void theDetailsReadOpensTheSavedPlaceWithItsPercentInTheTitle() throws Exception {
        addBook(1, 2, 2, 2, 3, 3, 99);
        ReaderActivity reader = open("1001", "1");
        reader.turnNextPage();
        DocInfo saved = doc(reader);
        // Pausing saves the place that the detail page's read button reopens.
        reader.onPause(); // 离开阅读界面
        reader = readFromDetail("1001");
        assertEquals(saved.startPosition, doc(reader).startPosition);
        assertEquals(reader.getPercentStr(saved.percent / 100), text(reader, R.id.textview_show_progress));
        // Turning back to the chapter start is saved too, so the title then shows 0.00%.
        reader.turnPrePage(); // 回到章首也记下
        reader.onPause();
        assertEquals("0.00%", text(readFromDetail("1001"), R.id.textview_show_progress));
    }

    @Test
    public void anImportedTxtListsEachOffsetOnceAndAFileWithoutHeadingsFromItsStart() throws Exception {
        File[] txt = {new File(Environment.getExternalStorageDirectory(), "雨夜.txt"),
                new File(Environment.getExternalStorageDirectory(), "随笔.txt")};
        FileUtil.writeFile("第一章 雨夜\n" + body(30) + "第二章 来信\n" + body(30), txt[0].getPath());
        FileUtil.writeFile(body(30), txt[1].getPath()); // 没有章节标题
        ArrayList<FileInformationBean> files = new ArrayList<FileInformationBean>();
        for (File f : txt) {
            files.add(new FileInformationBean());
            files.get(files.size() - 1).setFile(f);
        }
        // Imports both files the way the upload screen does.
        BookDbUtil.addLocalBooks(app, files);
        // Expected chapter names, each followed by a comma: two headings for the first file and
        // one start row for the second, which has no headings.
        String[] rows = {"第一章 雨夜,第二章 来信,", "开始,"};
        for (int i = 0; i < txt.length; i++) {
            ReaderActivity reader = open(txt[i].getPath(), "0");
            click(reader, R.id.reader_menu_catelog);
            ReaderCatelogActivity catalogue = start(reader, ReaderCatelogActivity.class);
            settle(); // 第一次打开时扫描目录
            ListView list = (ListView) catalogue.findViewById(R.id.listView_catelog);
            String names = "";
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                // Row names are joined with a trailing comma so the whole list is compared in one
                // assertion.
                names += ((BookMark) list.getAdapter().getItem(row)).chapterName + ",";
            }
            assertEquals(rows[i], names);
        }
    }
}

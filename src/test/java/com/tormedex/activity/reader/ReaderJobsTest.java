package com.tormedex.activity.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormedex.TestServices;
import com.tormedex.TestSignature;
import com.tormedex.activity.BookDetailActivity;
import com.tormedex.activity.MainActivity;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.bean.FileInformationBean;
import com.tormedex.net.NetConfigUtils;
import com.tormedex.r.c.ReaderSettings;
import com.tormedex.reader.core.DocInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import stubserver.BookServer;

/**
 * 阅读界面的各项功能，按用户的操作，对着替身服务器
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    BookServer server;
    PerpareDataService service;
    Application app;

    @Before
    public void host() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BookServer.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetConfigUtils.setServerIp(app, "127.0.0.1:" + server.getPort());
        TestSignature.install();
        service = TestServices.bindPrepareService();
    }

    @After
    public void stop() {
        server.stop();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String body(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append("第").append(i).append("段 桥头的茶摊，晨雾里有人挑着水走过青石桥。\n");
        }
        return sb.toString();
    }

    /** 在线书入库：count 章，前 downloaded 章已在盘上，第 charged 章起收费 */
    void addBook(String id, int status, int isEnd, int payWay, int isAddBook, int count, int downloaded, int charged) {
        BookInfo book = new BookInfo();
        book.bookid = id;
        book.bookname = "书" + id;
        book.bookfrom = 1;
        book.bookstatus = status;
        book.isEnd = isEnd;
        book.payWay = payWay;
        book.isAddBook = isAddBook;
        book.currentCatelogId = "1";
        book.coverurl = "drawable://2130837508";
        BookDbUtil.insertBook(app, book);
        for (int i = 1; i <= count; i++) {
            CatelogInfo c = new CatelogInfo(id, "" + i);
            c.catelogname = "第" + i + "章";
            c.ispay = i >= charged ? "0" : "1";
            c.isalreadypay = "1";
            c.isdownload = "1";
            if (i <= downloaded) {
                c.path = service.bookDirectory + id + "/" + i + ".kf";
                FileUtil.writeFile(c.catelogname + "\n" + body(40), c.path);
                c.isdownload = "0";
            }
            BookDbUtil.insertCatelog(app, c);
        }
    }

    /** 像书架、目录那样经 ReaderUtils.openBook 打开 */
    ReaderActivity open(String bookId, String chapterId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ReaderUtils.openBook(host, BookDbUtil.getCatelog(app, bookId, chapterId), 0));
        return start(shadowOf(host).getNextStartedActivity());
    }

    static ReaderActivity start(Intent intent) throws Exception {
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        settle();
        return reader;
    }

    static DocInfo doc(ReaderActivity reader) {
        return reader.getReader().getDocument();
    }

    static void tap(ReaderActivity reader, float xPart) {
        View v = reader.getReader();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * xPart, v.getHeight() / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() * xPart, v.getHeight() / 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 翻到本章最后一页之后，等新的一章打开 */
    static void turnPastEnd(ReaderActivity reader) throws Exception {
        String chapter = doc(reader).chapterId;
        for (int i = 0; i < 8 && chapter.equals(doc(reader).chapterId) && shown(reader) == null; i++) {
            reader.turnNextPage();
            settle();
        }
    }

    static View find(View root, int id, String text) {
        if (text == null ? root.getId() == id : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id, text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** owner 上正显示着的最后一个对话框 */
    static Dialog shown(Activity owner) {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            android.content.Context c = d.getContext();
            while (c instanceof android.content.ContextWrapper && c != owner) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            last = d.isShowing() && c == owner ? d : last;
        }
        return last;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aShelfCoverOpensTheChapterAndPagesTurnByTapKeyAndIntoTheDownloadedNextChapter() throws Exception {
        addBook("1001", 1, 2, 2, 2, 3, 1, 99);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        View name = find(main.getWindow().getDecorView(), 0, "书1001");
        find((View) name.getParent().getParent(), R.id.ivBookImg_click, null).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ReaderActivity reader = start(shadowOf(main).getNextStartedActivity());

        assertEquals("书1001", ((TextView) reader.findViewById(R.id.textview_book_name)).getText().toString());
        assertEquals("第1章", doc(reader).chapterName);
        assertEquals(0, doc(reader).startPosition);
        tap(reader, 0.9f);
        long second = doc(reader).startPosition;
        assertTrue(second > 0 && doc(reader).percent > 0);
        // 页脚：进度、时钟和电量（半格电）
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        reader.getReader().draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        assertTrue(texts.contains(reader.getPercentStr(doc(reader).percent / 100F)));
        assertTrue(texts.get(texts.size() - 2).matches("\\d\\d:\\d\\d"));
        int rects = drawn.getRectPaintHistoryCount();
        RectF outline = drawn.getDrawnRect(rects - 3).rect, charge = drawn.getDrawnRect(rects - 1).rect;
        assertEquals(0.5f, (charge.right + 1 - outline.left + 0.5f) / outline.width(), 0.05f);
        tap(reader, 0.1f);
        assertEquals(0, doc(reader).startPosition);
        reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(second, doc(reader).startPosition);

        turnPastEnd(reader);
        assertEquals("第2章", doc(reader).chapterName);
        assertTrue(BookDbUtil.getCatelog(app, "1001", "2").isAvailable());
        turnPastEnd(reader);
        turnPastEnd(reader);
        Dialog end = shown(reader);
        assertTrue(end instanceof RecommendBookDialog && end.isShowing());
    }

    @Test
    public void aNextChapterThatCannotBeFetchedKeepsThePageAndSaysWhy() throws Exception {
        addBook("1001", 1, 2, 2, 2, 2, 1, 99);
        server.stop();
        ReaderActivity reader = open("1001", "1");
        turnPastEnd(reader);
        assertEquals("第1章", doc(reader).chapterName);
        assertEquals(app.getString(R.string.net_work_notcool), toast());
        assertFalse(BookDbUtil.getCatelog(app, "1001", "2").isAvailable());
        server = BookServer.start(0);
    }

    @Test
    public void theEndOfASerialSaysItIsReadToTheLatestChapter() throws Exception {
        addBook("9002", 2, 1, 2, 2, 2, 2, 99);
        ReaderActivity reader = open("9002", "2");
        turnPastEnd(reader);
        AlertDialog end = (AlertDialog) shown(reader);
        assertTrue(end.isShowing());
        assertTrue(shadowOf(end).getTitle().toString().contains("已读到最新章节"));
    }

    @Test
    public void theMenuMarksReportsAndOpensTheCatalogueAndDetail() throws Exception {
        addBook("1001", 1, 2, 2, 2, 3, 2, 3);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.layout_titleBar).getVisibility());
        reader.findViewById(R.id.toggleButton_mark).performClick();
        assertEquals("已成功添加书签。", toast());
        reader.findViewById(R.id.toggleButton_mark).performClick();
        assertEquals("书签已删除。", toast());
        reader.findViewById(R.id.toggleButton_mark).performClick();

        reader.findViewById(R.id.linearlayout_more_function).performClick();
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        more.getContentView().findViewById(R.id.ll_pop_reader_feckback_error).performClick();
        ((AlertDialog) shown(reader)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("感谢反馈，我们会尽快处理", toast());
        reader.findViewById(R.id.linearlayout_more_function).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_pop_reader_detail).performClick();
        Intent detail = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("bookId"));

        tap(reader, 0.5f);
        reader.findViewById(R.id.reader_menu_catelog).performClick();
        ReaderCatelogActivity catalogue = Robolectric.buildActivity(ReaderCatelogActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        settle();
        ListView list = (ListView) catalogue.findViewById(R.id.listView_catelog);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("已下载", tips(list, 0));
        assertEquals("收费", tips(list, 2));
        catalogue.findViewById(R.id.toggleButton_order).performClick();
        assertEquals("第3章", ((BookMark) list.getAdapter().getItem(0)).chapterName);
        row(list, 1).performClick();
        DocInfo chosen = (DocInfo) shadowOf(catalogue).getNextStartedActivity().getSerializableExtra("docInfo");
        assertEquals("第2章", chosen.chapterName);

        catalogue.findViewById(R.id.radioButton_mark).performClick();
        ListView marks = (ListView) catalogue.findViewById(R.id.listView_mark);
        assertEquals(1, marks.getAdapter().getCount());
        row(marks, 0).performClick();
        chosen = (DocInfo) shadowOf(catalogue).getNextStartedActivity().getSerializableExtra("docInfo");
        assertEquals("第1章", chosen.chapterName);
    }

    @Test
    public void theOnlineCatalogueDownloadsTheFollowingChaptersWithProgress() throws Exception {
        addBook("1001", 2, 2, 2, 2, 3, 1, 99);
        ReaderActivity reader = open("1001", "1");
        reader.findViewById(R.id.reader_menu_catelog).performClick();
        ReaderCatelogActivity catalogue = Robolectric.buildActivity(ReaderCatelogActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        settle();
        TextView des = (TextView) catalogue.findViewById(R.id.textview_download_des);
        TextView progress = (TextView) catalogue.findViewById(R.id.textview_download_progress);
        final StringBuilder seen = new StringBuilder();
        progress.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                seen.append(s);
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        catalogue.findViewById(R.id.relative_purchased_chapters).performClick();
        for (int i = 0; i < 100 && !BookDbUtil.getCatelog(app, "1001", "3").isAvailable(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
        assertTrue(seen.toString(), seen.toString().contains("(100%)"));
        assertEquals("下载后续已购章节", des.getText().toString());
        assertEquals("已下载", tips((ListView) catalogue.findViewById(R.id.listView_catelog), 2));
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String tips(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.textView_fee_tips)).getText().toString();
    }

    @Test
    public void theProgressPanelDragsChangesChapterAndGoesBack() throws Exception {
        addBook("1001", 1, 2, 2, 2, 3, 3, 99);
        ReaderActivity reader = open("1001", "2");
        tap(reader, 0.5f);
        SeekBar seek = (SeekBar) reader.findViewById(R.id.seekBar_readProgress);
        seek.setProgress(6000);
        long dragged = doc(reader).startPosition;
        assertTrue(dragged > 0);
        reader.findViewById(R.id.layout_progressBack).performClick();
        assertEquals(0, doc(reader).startPosition);
        reader.findViewById(R.id.textView_nextChapter).performClick();
        settle();
        assertEquals("第3章", doc(reader).chapterName);
        reader.findViewById(R.id.textView_preChapter).performClick();
        settle();
        assertEquals("第2章", doc(reader).chapterName);
    }

    @Test
    public void autoReadTurnsPagesUntilBack() throws Exception {
        addBook("1001", 1, 2, 2, 2, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        reader.findViewById(R.id.ll_auto_read).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        long turned = doc(reader).startPosition;
        assertTrue(turned > 0);
        reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("您已退出自动阅读模式", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(turned, doc(reader).startPosition);
        assertFalse(reader.isFinishing());
    }

    @Test
    public void settingsBrightnessAndNightModeApplyToThePage() throws Exception {
        addBook("1001", 1, 2, 2, 2, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        reader.findViewById(R.id.reader_menu_more).performClick();
        reader.findViewById(R.id.bt_setting1_c2).performClick();
        assertEquals(0xffe9dfc7, ReaderSettings.bgColor);
        reader.findViewById(R.id.bt_setting1_im1).performClick();
        assertEquals(1, ReaderSettings.animMode);
        reader.findViewById(R.id.bt_setting1_10m).performClick();
        assertEquals(1, AppConfigManager.getInstance(reader).getScreenOffTime());
        float size = ReaderSettings.textSize;
        TextView font = (TextView) reader.findViewById(R.id.tv_setting1_font);
        String before = font.getText().toString();
        reader.findViewById(R.id.bt_setting1_b1).performClick();
        assertTrue(ReaderSettings.textSize > size);
        assertFalse(before.equals(font.getText().toString()));
        reader.findViewById(R.id.bt_setting1_b2).performClick();
        assertEquals(size, ReaderSettings.textSize, 0.01f);
        assertEquals(before, font.getText().toString());

        reader.findViewById(R.id.reader_menu_brightness).performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.relativelayout_menu_content)).getChildAt(0);
        panel.getChildAt(1).performClick(); // 取消“跟随系统”
        assertEquals(128 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.01f);

        reader.findViewById(R.id.toggleButton_mode).performClick();
        assertEquals("进入夜间阅读模式", toast());
        assertEquals(1, AppConfigManager.getInstance(reader).getNightModeState());
    }

    @Test
    public void offlineDownloadOffersTenFiftyOrAHundredAndShowsProgress() throws Exception {
        addBook("1001", 2, 2, 1, 2, 3, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        reader.findViewById(R.id.reader_menu_download).performClick();
        AlertDialog choose = (AlertDialog) shown(reader);
        assertEquals(3, choose.getListView().getAdapter().getCount());
        shadowOf(choose).clickOnItem(0);
        for (int i = 0; i < 50 && !"本本书所有章节已全部缓存完成。".equals(toast()); i++) {
            settle();
        }
        assertEquals("本本书所有章节已全部缓存完成。", toast());
        assertTrue(BookDbUtil.getCatelog(app, "1001", "3").isAvailable());

        reader = open("1001", "3");
        reader.findViewById(R.id.reader_menu_download).performClick();
        assertEquals("亲,后续已无可离线缓存章节!", toast());
    }

    @Test
    public void aLocalTxtOpensFromTheShelfRefreshesItsCatalogueAndIsNotCached() throws Exception {
        File txt = new File(Environment.getExternalStorageDirectory(), "雨夜.txt");
        FileUtil.writeFile("第一章 雨夜\n" + body(30) + "第二章 来信\n" + body(30), txt.getPath());
        FileInformationBean bean = new FileInformationBean();
        bean.setFile(txt);
        ArrayList<FileInformationBean> files = new ArrayList<FileInformationBean>();
        files.add(bean);
        BookDbUtil.addLocalBooks(app, files);
        ReaderActivity reader = open(txt.getPath(), "0");
        assertFalse(doc(reader).isNetBook);
        assertTrue(doc(reader).pageText.startsWith("第一章 雨夜"));

        tap(reader, 0.5f);
        reader.findViewById(R.id.reader_menu_catelog).performClick();
        ReaderCatelogActivity catalogue = Robolectric.buildActivity(ReaderCatelogActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        assertEquals("刷新目录", ((TextView) catalogue.findViewById(R.id.textview_download_des)).getText().toString());
        catalogue.findViewById(R.id.relative_purchased_chapters).performClick();
        settle();
        ListView list = (ListView) catalogue.findViewById(R.id.listView_catelog);
        assertEquals("第二章 来信", ((BookMark) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).chapterName);

        reader.findViewById(R.id.reader_menu_download).performClick();
        assertEquals("亲,本地书籍不支持离线缓存功能!", toast());
    }

    @Test
    public void backOnABookOffTheShelfAsksToAddIt() throws Exception {
        addBook("1001", 1, 2, 2, 1, 1, 1, 99);
        ReaderActivity reader = open("1001", "1");
        tap(reader, 0.5f);
        reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, reader.findViewById(R.id.layout_titleBar).getVisibility());
        assertTrue(shown(reader) == null);
        reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) shown(reader);
        assertFalse(reader.isFinishing());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(reader.isFinishing());
        assertEquals(1, BookDbUtil.getBookInfo(app, "1001").isAddBook);

        reader = open("1001", "1");
        reader.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ask = (AlertDialog) shown(reader);
        assertEquals("加入书架", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(reader.isFinishing());
        assertEquals(2, BookDbUtil.getBookInfo(app, "1001").isAddBook);
    }
}

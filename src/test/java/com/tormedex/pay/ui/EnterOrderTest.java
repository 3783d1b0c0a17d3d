/*
 * Buys one charged chapter through UtilDzpay and checks the order screen it opens. order() stores
 * book 1002 and chapter 4, with its text file, in BookDbUtil and starts a BookServer. It then
 * calls executeByCode with the chapter's pay address, waits for the started activity and builds
 * EnterOrderActivity from that intent. One test confirms the order and expects result 400 with the
 * chapter left as before. The other checks that OrderCountdownTimer counts handleDeley down to 0.
 */
package com.tormedex.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.dzpay.bean.Action;
import com.tormedex.ak440622831.R;
import com.tormedex.bean.BookInfo;
import com.tormedex.bean.CatelogInfo;
import com.tormedex.pay.Observer;
import com.tormedex.pay.mapping.UtilDzpay;
import com.tormedex.utils.BookDbUtil;

import org.junit.Test;
import stubserver.BookServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Buying a charged chapter as the chapter service asks UtilDzpay for it.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterOrderTest {

    private EnterOrderActivity order(Results results) throws Exception {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        BookInfo book = new BookInfo();
        book.bookid = "1002";
        book.bookname = "雨夜来信";
        BookDbUtil.insertBook(app, book);
        // The chapter text sits in the app's files directory, and the catalogue row points to it,
        // so the screen can show a preview.
        File text = new File(app.getFilesDir(), "4.kf");
        FileOutputStream out = new FileOutputStream(text);
        out.write("第四章 回信\n雨停了，她把信折好放进抽屉，等天亮再去邮局。".getBytes("UTF-8"));
        out.close();
        CatelogInfo chapter = new CatelogInfo("1002", "4");
        chapter.catelogname = "第四章 回信";
        chapter.path = text.getPath();
        chapter.ispay = "0";
        // The chapter is stored with isalreadypay set to "1", and the first test checks that a
        // failed purchase leaves this value unchanged.
        chapter.isalreadypay = "1";
        BookDbUtil.insertCatelog(app, chapter);

        HashMap params = new HashMap();
        params.put("book_id", "1002");
        params.put("chapter_id", "4");
        // the SDK loads the order page from the chapter's pay address on the stand-in server
        BookServer server = BookServer.start(0);
        Intent intent = null;
        try {
            params.put("url", "http://127.0.0.1:" + server.getPort() + "/chapter/1002/4?pay=1");
            UtilDzpay.getDefault(app).executeByCode(app, params, Action.SINGLECHAPTER.actionCode(),
                    new Observer(app, results, Action.SINGLECHAPTER));
            // Polls for up to 5 s (100 rounds of 50 ms) and stops at the first activity the caller
            // started.
            for (int i = 0; i < 100 && (intent = shadowOf(app).getNextStartedActivity()) == null; i++) {
                Thread.sleep(50);
            }
        } finally {
            // The server is stopped in finally, so a failed wait does not leave its port open.
            server.stop();
        }
        assertEquals(EnterOrderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EnterOrderActivity.class, intent).setup().get();
    }

    @Test
    public void theOrderShowsPriceAndChapterAndTheUnpaidAnswerKeepsTheChapterLocked() throws Exception {
        Results results = new Results();
        EnterOrderActivity screen = order(results);
        // The price shown here comes from the order page the server returned, not from the
        // catalogue row.
        assertEquals("您将订购本章，资费5看点。", ((TextView) screen.findViewById(R.id.txt_warn_bodys)).getText().toString());
        assertEquals("雨夜来信", ((TextView) screen.findViewById(R.id.order_enter_title_right)).getText().toString());
        assertEquals("第四章 回信", ((TextView) screen.findViewById(R.id.order_enter_title_left)).getText().toString());
        // The preview drops the title line and starts the body with two full-width spaces.
        assertTrue(((TextView) screen.findViewById(R.id.precontent_textview)).getText().toString().startsWith("　　雨停了"));

        screen.findViewById(R.id.btn_enter_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.got.size());
        // An unpaid answer reaches the listener as what 400, with the toast shown and the screen
        // finishing.
        assertEquals(400, results.got.get(0).what);
        assertEquals("支付未完成，未付费", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("1", BookDbUtil.getCatelog(RuntimeEnvironment.getApplication(), "1002", "4").isalreadypay);
    }

    @Test
    public void theCountdownHoldsTheResultUntilTheTipsHaveShown() throws Exception {
        EnterOrderActivity screen = order(new Results());
        // A 3000 ms countdown with 10 ms ticks: handleDeley starts at 3000, is at most 2000 after
        // 1 s, and is 0 once the 3 s have passed.
        new OrderCountdownTimer(screen, 3000, 10).start();
        assertEquals(3000, screen.handleDeley);
        shadowOf(Looper.getMainLooper()).idleFor(1000, TimeUnit.MILLISECONDS);
        assertTrue(screen.handleDeley > 1900 && screen.handleDeley <= 2000);
        shadowOf(Looper.getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertEquals(0, screen.handleDeley);
    }
}

/*
 * Tests the chapter-heading scanner on a small book written in UTF-8 and in GBK. Each run builds
 * the expected headings with their byte offsets, starts a scan on the scanner's singleton, and
 * collects the scanner's messages through a handler on the main looper until a result arrives. It
 * then checks the headings, the stored lookup of a chapter by position, and the saved scan index.
 */
package com.tormedex.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatelogScannerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Traps for the scanner: the title line, a heading word in the middle of a sentence, and an
     * indented heading with a CRLF ending, next to plain headings in three numbering styles.
     */
    static final String[] PARTS = {"书名：春晓\n\n", "第一章 春眠\n", "春眠不觉晓，处处闻啼鸟。第二章不在行首。\n", "  第2章 啼鸟\r\n",
            "夜来风雨声。\n", "第十回 花落\n", "花落知多少。\n"};

    /** Scans the text in one charset; each heading's id must be the byte offset of its line. */
    void scanFindsHeadingsAt(String charset) throws Exception {
        File f = tmp.newFile("book-" + charset + ".txt");
        StringBuilder text = new StringBuilder();
        List<String> expected = new ArrayList<>();
        for (String part : PARTS) {
            // A part counts as a heading when its trimmed text starts with 第 and the part is
            // shorter than 12 characters. Its offset is the byte length of all the text before it,
            // so for "  第2章 啼鸟" the offset points at the two leading spaces, which is where the
            // line starts.
            if (part.trim().startsWith("第") && part.length() < 12) {
                expected.add(text.toString().getBytes(charset).length + " " + part.trim());
            }
            text.append(part);
        }
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.toString().getBytes(charset));
        out.close();

        final List<String> found = new ArrayList<>();
        // Held in an array so the anonymous handler can write to it; it stays -1 until a non-zero
        // message carries the final result.
        final int[] result = {-1};
        CatelogScanner.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages with what 0 carry one found heading; any other message carries the
                // scan's Integer result.
                if (msg.what == 0) {
                    CatelogInfo c = (CatelogInfo) msg.obj;
                    // A heading's id must be its position written as a decimal string.
                    assertEquals(String.valueOf(c.currentPos), c.catelogid);
                    found.add(c.catelogid + " " + c.catelogname);
                } else {
                    result[0] = (Integer) msg.obj;
                }
            }
        });
        DocInfo doc = new DocInfo();
        doc.bookId = doc.path = f.getPath();
        CatelogScanner.getInstance().startScan(RuntimeEnvironment.getApplication(), doc);
        // The loop polls for up to about 5 seconds, 500 rounds of 10 ms, and idles the looper each
        // round so the handler receives the queued messages.
        for (int i = 0; i < 500 && result[0] < 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, result[0]);
        assertEquals(expected, found);
        String last = found.get(found.size() - 1);
        // Looking up the position at the file's length must resolve to the last heading found.
        assertEquals(last.substring(0, last.indexOf(' ')),
                BookDbUtil.getCatelogByPos(RuntimeEnvironment.getApplication(), doc.bookId, f.length()).catelogid);
        // After a completed scan, the stored scan index for the book reads -1.
        assertEquals(-1, AppConfigManager.getInstance(RuntimeEnvironment.getApplication()).getCatelogScanIndex(doc.bookId));
    }

    @Test
    public void findsHeadingsAtTheirByteOffsetsInUtf8AndGbk() throws Exception {
        // The scanner is a singleton, and the second run replaces the handler; the two charsets
        // write to separate temporary files.
        scanFindsHeadingsAt("UTF-8");
        scanFindsHeadingsAt("GBK");
    }
}

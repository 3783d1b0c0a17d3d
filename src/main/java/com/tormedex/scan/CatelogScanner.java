/*
 * Scans a local TXT book on a background thread for chapter heading lines and stores each one as a
 * catalog entry whose id is the heading's byte offset. startScan clears the results list and
 * starts the worker; scan walks the text line by line, inserts each match into the database, adds
 * it to the shared list and posts it to the handler. A cleared scanEnabled flag makes scan save
 * its byte position in AppConfigManager and stop. The next scan resumes from that position, and a
 * finished scan stores -1. The static flags and the list are shared between the caller and the
 * worker thread.
 */
package com.tormedex.scan;

import android.content.Context;
import android.os.Handler;

import com.tormedex.bean.CatelogInfo;
import com.tormedex.r.c.BookText;
import com.tormedex.r.e.ReaderTracker;
import com.tormedex.reader.core.DocInfo;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.BookDbUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 本地 TXT 书的目录扫描：后台线程按章节标题行找出各章，章节 id 为标题行的字节位置，存入数据库。
 * 每找到一章发 what=0（obj 为 CatelogInfo），结束发 what=1（obj 为 0 成功，1 失败或中止）。
 * 中止时记下扫到的位置，下次从那里接着扫；扫完位置记为 -1。
 */
public class CatelogScanner {

    /** 置 false 中止扫描 */
    public static boolean scanEnabled;
    /**
     * Set by startScan and cleared by the worker when it ends, so at most one scan is started
     * while it stays true.
     */
    public static boolean isScanning;

    /**
     * Matches at the start of a trimmed line, so "第十二章 归来" and "Chapter 3" qualify, but "他说第三章"
     * does not because the number must come right after the opening character.
     */
    private static final Pattern HEADING = Pattern.compile(
            "(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|chapter\\s*\\d+)", Pattern.CASE_INSENSITIVE);
    private static CatelogScanner instance;
    private final ArrayList<CatelogInfo> scanned = new ArrayList<CatelogInfo>();
    private Handler handler;

    public static synchronized CatelogScanner getInstance() {
        if (instance == null) {
            instance = new CatelogScanner();
        }
        return instance;
    }

    /** 本次扫描已找到的章节 */
    public ArrayList getScannedCatelogs() {
        // Returns a copy under the list's lock, so callers can iterate while the worker keeps
        // appending.
        synchronized (scanned) {
            return new ArrayList<CatelogInfo>(scanned);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized void startScan(Context context, final DocInfo doc) {
        // A second call during a running scan is ignored, and its doc is not queued.
        if (isScanning) {
            return;
        }
        isScanning = scanEnabled = true;
        synchronized (scanned) {
            // The list holds only chapters found by this run; on a resumed scan, earlier chapters
            // are in the database but not here.
            scanned.clear();
        }
        // The application context is used so the worker thread holds no reference to the calling
        // activity.
        final Context ctx = context.getApplicationContext();
        new Thread("CatelogScanner") {
            @Override
            public void run() {
                int code = scan(ctx, doc);
                // Flags are reset before the final message, so a handler that restarts the scan on
                // what=1 is not refused.
                isScanning = scanEnabled = false;
                send(1, code);
            }
        }.start();
    }

    private void send(int what, Object obj) {
        // Read once into a local so a concurrent setHandler(null) cannot cause a null dereference
        // between the check and the send.
        Handler h = handler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    private int scan(Context ctx, DocInfo doc) {
        AppConfigManager config = AppConfigManager.getInstance(ctx);
        try {
            BookText book = BookText.load(new File(doc.path));
            String t = book.text;
            long from = config.getCatelogScanIndex(doc.bookId);
            // Only a positive saved offset resumes; 0 and the -1 "finished" marker both restart
            // from the first character, so a completed book is rescanned in full.
            int pos = from > 0 ? book.charOf(from) : 0;
            while (pos < t.length()) {
                if (!scanEnabled) {
                    // The saved position is the byte offset of the line about to be read, so that
                    // line is examined again on resume.
                    config.setCatelogScanIndex(doc.bookId, book.byteOf(pos));
                    return 1;
                }
                // A last line without a trailing newline runs to the end of the text.
                int end = t.indexOf('\n', pos);
                if (end < 0) {
                    end = t.length();
                }
                // The trim also drops a trailing '\r', so CRLF files match the same way.
                String line = t.substring(pos, end).trim();
                // The 40-character cap keeps ordinary prose lines that happen to start with a
                // heading pattern out of the catalog.
                if (line.length() <= 40 && HEADING.matcher(line).lookingAt()) {
                    // The offset is taken at the line start before trimming, so leading spaces
                    // before the heading are included in the chapter's start.
                    long offset = book.byteOf(pos);
                    CatelogInfo c = new CatelogInfo(doc.bookId, String.valueOf(offset));
                    c.catelogname = line;
                    c.path = doc.path;
                    c.currentPos = offset;
                    // Scanned chapters are marked free, bought and already on disk, using the flag
                    // values that ChapterLoadRunnable.isFreeOrBought checks.
                    c.ispay = "1";
                    c.isalreadypay = "0";
                    c.isdownload = "0";
                    BookDbUtil.insertCatelog(ctx, c);
                    synchronized (scanned) {
                        scanned.add(c);
                    }
                    send(0, c);
                }
                // Skips the newline; when end equals the text length this moves past the end and
                // ends the loop.
                pos = end + 1;
            }
            // Written only when the loop runs to the end; an IOException leaves the earlier saved
            // position in place.
            config.setCatelogScanIndex(doc.bookId, -1);
            return 0;
        } catch (IOException e) {
            ReaderTracker.track("scan " + doc.path + ": " + e);
            return 1;
        }
    }
}

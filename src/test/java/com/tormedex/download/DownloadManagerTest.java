/*
 * Runs DownloadManager and DownloadManager2 against an in-process HttpServer that serves a 64 KiB
 * pattern, honours a Range start offset and can stall at the halfway mark. The half latch lets the
 * test pause a download at a known point. The handler blocks at byte 32768 until the test counts
 * the latch down, which happens after pause in the first test and at once in the second. Each
 * request's Range header is recorded so the resume can be checked. await polls a condition while
 * idling the main looper.
 */
package com.tormedex.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormedex.AppSettings;
import com.tormedex.TestServices;
import com.tormedex.bean.TaskInfo;
import com.tormedex.utils.BookDbUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理：下载、暂停、续传一个文件并报告进度，对着一个支持 Range 的本机服务器
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * 64 KiB of content, refilled with the same pattern before each test.
     */
    static final byte[] DATA = new byte[64 * 1024];

    HttpServer server;
    String base;
    Application app;
    /**
     * Holds the Range header of each request in arrival order, or "null" when none was sent. The
     * handler thread writes to it while the test thread reads it, hence the synchronized list.
     */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** 发完一半后等它，测试在这时暂停 */
    final CountDownLatch half = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < DATA.length; i++) {
            // Each byte value wraps modulo 256, so the content varies and a misplaced chunk would
            // fail the final comparison.
            DATA[i] = (byte) (i * 7);
        }
        app = RuntimeEnvironment.getApplication();
        AppSettings.appContext = app;
        // Port 0 picks a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                if (!ex.getRequestURI().getPath().equals("/file.bin")) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                // Strips every non-digit, so bytes=32768- gives 32768. With no header the whole
                // file is sent from 0.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                ranges.add(String.valueOf(range));
                // The length is the byte count left from the offset, for example 65536 − 32768 =
                // 32768. A ranged request gets 206, any other gets 200.
                ex.sendResponseHeaders(range == null ? 200 : 206, DATA.length - from);
                OutputStream out = ex.getResponseBody();
                try {
                    for (int i = from; i < DATA.length; i += 4096) {
                        // Only a request whose 4096-byte steps land exactly on 32768 stalls here,
                        // which holds for offset 0. The wait is capped at 10 s.
                        if (i == DATA.length / 2) {
                            half.await(10, TimeUnit.SECONDS);
                        }
                        out.write(DATA, i, Math.min(4096, DATA.length - i));
                        out.flush();
                        // The short sleep spreads the chunks out so the client sees several
                        // progress steps.
                        Thread.sleep(5);
                    }
                } catch (Exception e) {
                    // 客户端暂停后断开
                } finally {
                    // Closing in finally ends the exchange even when the client dropped the
                    // connection mid-write.
                    ex.close();
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the managers' background loads so none outlives the server.
        TestServices.awaitLoads();
        // stop(0) closes at once without waiting for open exchanges to finish.
        server.stop(0);
    }

    void await(Callable<Boolean> done) throws Exception {
        // Fails with "timed out" after 20 s. Each round idles the main looper so work posted to it
        // runs, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void downloadPauseAndResumeKeepTheTaskRowAndReportProgress() throws Exception {
        final String path = app.getFilesDir() + "/dl/file.bin";
        final List<Long> progress = Collections.synchronizedList(new ArrayList<Long>());
        DownloadManager.ResultCallBack callBack = new DownloadManager.ResultCallBack() {
            public void onProgress(long percent) {
                progress.add(percent);
            }

            public void onWaiting() {
            }

            public void onStart() {
            }
        };
        // The returned TaskInfo is the handle that pause takes later.
        final TaskInfo task = DownloadManager.getInstance().download(app, true, base + "/file.bin", path, callBack);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Progress reaches 50 when the server stalls at byte 32768 of 65536, and it cannot
                // pass 50 until the latch opens.
                return progress.contains(50L);
            }
        });
        DownloadManager.getInstance().pause(task);
        // Releasing the latch after pause lets the stalled handler thread finish instead of
        // holding the exchange for up to 10 s.
        half.countDown();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return DownloadManager.getInstance().canResume(path);
            }
        });
        // Extra time for the paused worker to settle its row and file before they are read.
        Thread.sleep(200);
        TaskInfo stored = BookDbUtil.getTaskInfo(app, path);
        assertEquals(DATA.length, stored.totalSize);
        // The stored row keeps the total and a partial count, and the file on disk holds exactly
        // that many bytes.
        assertTrue(stored.downloadSize > 0 && stored.downloadSize < DATA.length);
        assertEquals(stored.downloadSize, new File(path).length());

        progress.clear();
        // Same URL and path as before, so this call continues the stored task.
        DownloadManager.getInstance().download(app, true, base + "/file.bin", path, callBack);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return progress.contains(100L);
            }
        });
        // The last request asks for bytes from the stored count onward, for example bytes=32768-
        // when 32768 bytes were kept.
        assertEquals("bytes=" + stored.downloadSize + "-", ranges.get(ranges.size() - 1));
        // The first progress report after resuming is above 0, so the resume starts from the kept
        // share.
        assertTrue(progress.get(0) > 0);
        // The file on disk matches the source byte for byte.
        assertArrayEquals(DATA, Files.readAllBytes(new File(path).toPath()));
        assertEquals(100, BookDbUtil.getTaskInfo(app, path).getDownloadProgress());
        // A finished task can no longer be resumed.
        assertTrue(!DownloadManager.getInstance().canResume(path));
    }

    @Test
    public void callBackFormReportsReadyAndServerErrors() throws Exception {
        // Released at once so the full download never stalls at the halfway point.
        half.countDown();
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        DownloadCallBack callBack = new DownloadCallBack() {
            // Each recording callback returns the result of add, which is true.
            public boolean onErrorCode(int code, String url) {
                return calls.add("error " + code);
            }

            public boolean onProgress(int progress, String url, String contentLength) {
                return true;
            }

            public boolean onReady(String url) {
                // Keeps only the last path segment, so the check does not depend on the server's
                // port.
                return calls.add("ready " + url.substring(url.lastIndexOf('/')));
            }

            public boolean onPause(String markcode, boolean split) {
                return true;
            }

            public boolean onFaild(int errorcode, String msg) {
                return calls.add("failed");
            }
        };
        DownloadManager2.getInstance().download(app, false, base + "/file.bin", app.getFilesDir() + "/logo.bin", callBack);
        // An unknown path gets 404 from the handler.
        DownloadManager2.getInstance().download(app, false, base + "/none", app.getFilesDir() + "/none.bin", callBack);
        // Two recorded calls end the wait. A "failed" call would also count, and the assertion
        // message then lists what came in.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return calls.size() == 2;
            }
        });
        assertTrue(calls.toString(), calls.contains("ready /file.bin") && calls.contains("error 404"));
        // Unlike the first test, this download leaves no task row for its path.
        assertEquals(null, BookDbUtil.getTaskInfo(app, app.getFilesDir() + "/logo.bin"));
    }
}

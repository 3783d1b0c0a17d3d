/*
 * Downloads one URL into a directory on its own thread. It reports through DownLoadCallBack on
 * that same thread after every chunk and on finish, cancel or error. Cancellation uses generation
 * numbers: a run records runGeneration when it starts and stops once generation has moved away
 * from that value. The static WRITING set holds each path a run has claimed until its final
 * callback returns, and reserve gives a clashing download a suffixed name.
 */
package com.tormedex.download;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.net.DownLoadCallBack;
import com.tormedex.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * 下载一个地址到目录中：文件名取自 Content-Disposition，没有时取地址的最后一段；
 * 结束的回调返回之前，同名的其他下载另取文件名。
 * start() 在新线程中执行 downLoad()，downLoad() 本身阻塞直到结束。
 */
public class DownloadTask extends Thread {

    public static final int STATUS_ERROR = -1;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_CANCEL = 3;

    /**
     * 下载错误信息
     */
    public static class ErrorInfo {
        public int code;
        public String msg;

        public ErrorInfo(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }

    /**
     * Used as the total unless the server sends a non-negative content length.
     */
    final long expectedSize;
    final File dir;
    final String url;
    final DownLoadCallBack callBack;
    /** 正在写入（含结束回调）的文件 */
    static final HashSet<String> WRITING = new HashSet<String>();

    /** 每次取消加一，下载中发现它与 runGeneration 不同即停止（开始前的取消也算） */
    volatile int generation;
    volatile int runGeneration;

    public DownloadTask(long expectedSize, Context context, File dir, String url, DownLoadCallBack callBack) {
        this.expectedSize = expectedSize;
        this.dir = dir;
        this.url = url;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        downLoad();
    }

    public void cancel() {
        generation++;
    }

    /**
     * 取消正在进行的下载，从头重新下载
     */
    public void restart() {
        cancel();
        // Raising runGeneration to the new generation lets the fresh run proceed. The old run
        // still holds the earlier number and stops at its next chunk.
        runGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                downLoad();
            }
        }).start();
    }

    public void downLoad() {
        int gen = runGeneration;
        callBack.downLoadIni();
        String dst = null;
        long down = 0;
        long total = expectedSize;
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            // Only 200 is accepted. The error callback then carries a null path, because no file
            // was claimed yet.
            if (code != HttpURLConnection.HTTP_OK) {
                callBack.downLoadUpdate(dst, 0, total, 0, STATUS_ERROR, "http " + code);
                return;
            }
            if (conn.getContentLength() >= 0) {
                total = conn.getContentLength();
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // If the old run of a restart is still writing, the new run's file gets a suffix,
            // because the old path stays claimed until that run's callback ends.
            File file = reserve(new File(dir, fileName(conn)));
            dst = file.getPath();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    // Checked after each read and before the write, so a cancelled run leaves that
                    // last chunk unwritten. A cancel made before the run began is caught at the
                    // first chunk.
                    if (gen != generation) {
                        callBack.downLoadUpdate(dst, down, total, speed(down, start), STATUS_CANCEL, null);
                        return;
                    }
                    out.write(buf, 0, n);
                    down += n;
                    callBack.downLoadUpdate(dst, down, total, speed(down, start), STATUS_RUNNING, null);
                }
            } finally {
                out.close();
                in.close();
            }
            callBack.downLoadUpdate(dst, down, total, speed(down, start), STATUS_FINISH, null);
        } catch (Exception e) {
            callBack.downLoadUpdate(dst, down, total, speed(down, start), STATUS_ERROR, LogUtil.printException(e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            synchronized (WRITING) {
                // Runs after every final callback. When no file was claimed, dst is null, and
                // removing null from a HashSet has no effect.
                WRITING.remove(dst);
            }
        }
    }

    /**
     * 同名文件正被另一个下载写入时（回调结束前）加序号，如 "2-1"
     */
    static File reserve(File file) {
        synchronized (WRITING) {
            File f = file;
            for (int i = 1; WRITING.contains(f.getPath()); i++) {
                // The suffix goes after the whole name. While "book.zip" is being written, the
                // next download claims "book.zip-1", then "book.zip-2".
                f = new File(file.getParentFile(), file.getName() + "-" + i);
            }
            WRITING.add(f.getPath());
            return f;
        }
    }

    /** 字节/秒 */
    static double speed(long down, long start) {
        long ms = System.currentTimeMillis() - start;
        // For example, 50000 bytes in 2000 ms gives 25000.0. An elapsed time of zero gives 0
        // instead of dividing by zero.
        return ms > 0 ? down * 1000.0 / ms : 0;
    }

    String fileName(HttpURLConnection conn) {
        String disposition = conn.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.contains("filename=")) {
            // Takes everything after "filename=" with the quotes removed, so attachment;
            // filename="a.txt" yields a.txt. A path ending in a slash gives an empty last segment
            // and so the name download.
            return disposition.substring(disposition.indexOf("filename=") + 9).replace("\"", "").trim();
        }
        String path = conn.getURL().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? "download" : name;
    }
}

/*
 * Runs file downloads on a two-thread pool with one Worker per save path. The running map, keyed
 * by path, makes a second request for a busy path return the existing task. A Worker connects,
 * asks for a byte range when resuming, and streams into the file. It stores its TaskInfo row at
 * each progress step when resumable and posts each event to the main-thread handler. Pausing is a
 * flag checked after each written chunk, and a path leaves the map however its Worker ends.
 */
package com.tormedex.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tormedex.bean.TaskInfo;
import com.tormedex.utils.BookDbUtil;
import com.tormedex.utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：可续传的下载按保存路径记为数据库中的一行 TaskInfo，暂停后可从已下载的位置继续。
 * 监听的回调都在主线程上。
 */
public class DownloadManager2 {

    /**
     * 下载监听
     */
    public interface DownloadListener {
        void onConnecting(TaskInfo info);

        void onStarted(TaskInfo info);

        void onError(TaskInfo info, DownloadTask.ErrorInfo errorInfo);

        void onPublicProgress(TaskInfo info);

        void onDownloadFinished(String url, String path, Object result);
    }

    private static DownloadManager2 instance;

    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most two downloads transfer at once. Later Workers wait in the executor queue while
     * already listed in running.
     */
    final ExecutorService executor = Executors.newFixedThreadPool(2);
    /** 保存路径 -> 正在进行的下载 */
    final HashMap<String, Worker> running = new HashMap<String, Worker>();

    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /**
     * @param resumable true 时任务存入数据库，已有未完成的任务从断点继续
     */
    public TaskInfo download(Context context, boolean resumable, String url, String savePath, DownloadListener listener) {
        Context ctx = context.getApplicationContext();
        // Only a resumable download reuses the stored row, and only when its URL matches.
        // Otherwise a fresh TaskInfo starts from zero.
        TaskInfo info = resumable ? BookDbUtil.getTaskInfo(ctx, savePath) : null;
        if (info == null || !url.equals(info.url)) {
            info = new TaskInfo();
            info.url = url;
            info.savePath = savePath;
        }
        Worker worker = new Worker(ctx, resumable, info, listener);
        // The check and the insert share one lock, so two callers cannot start the same path. The
        // second caller's Worker and listener are dropped, and it gets the running task's info.
        synchronized (running) {
            if (running.containsKey(savePath)) {
                return running.get(savePath).info;
            }
            running.put(savePath, worker);
        }
        executor.execute(worker);
        return info;
    }

    public void pause(TaskInfo info) {
        if (info == null) {
            return;
        }
        synchronized (running) {
            Worker worker = running.get(info.savePath);
            if (worker != null) {
                // Only sets the flag. The Worker stops after its current chunk, saves its row and
                // posts no callback.
                worker.paused = true;
            }
        }
    }

    class Worker implements Runnable {
        final Context context;
        final boolean resumable;
        final TaskInfo info;
        final DownloadListener listener;
        volatile boolean paused;

        Worker(Context context, boolean resumable, TaskInfo info, DownloadListener listener) {
            this.context = context;
            this.resumable = resumable;
            this.info = info;
            this.listener = listener;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                post(0, null);
                File file = new File(info.savePath);
                // Resumes from the smaller of the file length and the stored count, so a count
                // that runs ahead of the bytes on disk is pulled back.
                long from = resumable && file.exists() ? Math.min(file.length(), info.downloadSize) : 0;
                conn = (HttpURLConnection) new URL(info.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (from > 0) {
                    conn.setRequestProperty("Range", "bytes=" + from + "-");
                }
                int code = conn.getResponseCode();
                // A 200 means the range was ignored and the whole file is coming, so writing
                // restarts at byte 0. Any other status except 206 is posted as an error carrying
                // that status.
                if (code == HttpURLConnection.HTTP_OK) {
                    from = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    post(3, new DownloadTask.ErrorInfo(code, "http " + code));
                    return;
                }
                // The content length covers only the remaining bytes, so the total adds the
                // offset. Resuming at 4000 with a 6000-byte partial body gives totalSize 10000 and
                // downloadSize 4000.
                info.totalSize = from + conn.getContentLength();
                info.downloadSize = from;
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                save();
                post(1, null);
                InputStream in = conn.getInputStream();
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                try {
                    // Cutting the file to the offset drops any bytes past it, so the new data is
                    // written exactly where the count says.
                    out.setLength(from);
                    out.seek(from);
                    byte[] buf = new byte[8192];
                    int n;
                    int lastProgress = info.getDownloadProgress();
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        info.downloadSize += n;
                        // The chunk is written and counted before the pause check, so the saved
                        // row matches the file.
                        if (paused) {
                            save();
                            return;
                        }
                        // Saves and posts only when the progress value changes, not on every
                        // chunk. This limits database writes and main-thread posts.
                        if (info.getDownloadProgress() != lastProgress) {
                            lastProgress = info.getDownloadProgress();
                            save();
                            post(2, null);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                save();
                post(4, null);
            } catch (Exception e) {
                // The row is saved on failure too, so a later resumable call starts from the bytes
                // already counted.
                save();
                post(3, new DownloadTask.ErrorInfo(-1, LogUtil.printException(e)));
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                synchronized (running) {
                    // Removed in every outcome, including pause and error, so the same path can be
                    // downloaded again.
                    running.remove(info.savePath);
                }
            }
        }

        void save() {
            if (resumable) {
                BookDbUtil.saveTaskInfo(context, info);
            }
        }

        /** 0 连接中 1 开始 2 进度 3 错误 4 完成 */
        void post(final int what, final DownloadTask.ErrorInfo error) {
            if (listener == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (what) {
                    case 0:
                        listener.onConnecting(info);
                        break;
                    case 1:
                        listener.onStarted(info);
                        break;
                    case 2:
                        listener.onPublicProgress(info);
                        break;
                    case 3:
                        listener.onError(info, error);
                        break;
                    default:
                        listener.onDownloadFinished(info.url, info.savePath, info);
                        break;
                    }
                }
            });
        }
    }
}

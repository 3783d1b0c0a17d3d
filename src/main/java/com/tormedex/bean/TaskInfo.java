/*
 * Holds one resumable download's url, save path and byte counts.
 */
package com.tormedex.bean;

/**
 * 可断点续传的下载任务（数据库中的一行，按保存路径区分）
 */
public class TaskInfo {

    public String url;
    public String savePath;
    public long totalSize;
    public long downloadSize;

    public String getSavePath() {
        return savePath;
    }

    /** 已下载的百分比 0..100 */
    public int getDownloadProgress() {
        // Multiplying before dividing keeps precision: 2500 of 10000 bytes gives 25, and a total
        // of 0 gives 0.
        return totalSize > 0 ? (int) (downloadSize * 100 / totalSize) : 0;
    }
}

/*
 * Tracks a whole-book or multi-chapter download task: the book, the starting chapter whose key
 * names the task, the number of chapters to fetch and already fetched, a state and a flag for
 * hiding progress. The mutable fields are volatile, so a value written by a download thread is
 * seen by readers on other threads without locking.
 */
package com.tormedex.bean;

/**
 * 整本或多章下载的任务：按起始章节区分，记录要下载的章数和已下载的章数
 */
public class LoadWholeORChaptersTaskInfo {

    private final BookInfo bookInfo;
    private final CatelogInfo catelogInfo;
    private volatile int downloadSumNum;
    private volatile int alreadydownNum;
    /** 5 = 已取消 */
    private volatile int mState;
    private volatile boolean hideProgress;

    public LoadWholeORChaptersTaskInfo(BookInfo bookInfo, CatelogInfo catelogInfo) {
        this.bookInfo = bookInfo;
        this.catelogInfo = catelogInfo;
    }

    public BookInfo getBookInfo() {
        return bookInfo;
    }

    public String getKey() {
        // Uses the starting chapter's key, so two tasks built from the same chapter share one key.
        return catelogInfo.getKey();
    }

    public int getDownloadSumNum() {
        return downloadSumNum;
    }

    public void setDownloadSumNum(int downloadSumNum) {
        this.downloadSumNum = downloadSumNum;
    }

    public int getAlreadydownNum() {
        return alreadydownNum;
    }

    public void setAlreadydownNum(int alreadydownNum) {
        this.alreadydownNum = alreadydownNum;
    }

    /** 下载进度，如 "30%" */
    public String getDownloadProgress() {
        // Integer division rounds down: 7 of 20 gives "35%" and 1 of 3 gives "33%". A zero total
        // reports "0%" instead of dividing by zero.
        return (downloadSumNum > 0 ? alreadydownNum * 100 / downloadSumNum : 0) + "%";
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    public boolean isHideProgress() {
        return hideProgress;
    }

    public void setHideProgress(boolean hideProgress) {
        this.hideProgress = hideProgress;
    }
}

/*
 * Describes one entry in the local import list, a folder or a book file, with its display name,
 * size and flags for checkbox display, checked state and prior import. compareTo reads the static
 * UpLoadActivity.sortByFileSize on every comparison, so that flag must stay fixed while a sort
 * runs, or one sort could mix both orders.
 */
package com.tormedex.bean;

import com.tormedex.activity.UpLoadActivity;

import java.io.File;

/**
 * 本地导入列表中的一项：文件夹或书籍文件
 * <p>
 * 排序：UpLoadActivity.sortByFileSize 为 true（扫描结果）时按文件大小从小到大，否则按文件名（不分大小写）。
 */
public class FileInformationBean implements Comparable<FileInformationBean> {

    private String fileName;
    private File file;
    /**
     * Set by the caller to mark a text file; compareTo does not use it.
     */
    private boolean blnIsTxt;
    private boolean dir;
    private long size;
    private boolean blnIsCheckBoxShow;
    private boolean blnIsChecked;
    private boolean hasBeenImported;
    /** 文件夹下的文件数，文件为 "0" */
    private String fileNums;

    @Override
    public int compareTo(FileInformationBean another) {
        if (UpLoadActivity.sortByFileSize) {
            // Compares sizes directly rather than subtracting them, so long sizes cannot overflow
            // into an int result; for example 100 against 2048 gives -1.
            return size < another.size ? -1 : (size == another.size ? 0 : 1);
        }
        // String.valueOf turns a null name into "null" instead of throwing. Case is ignored, so
        // "Book.txt" sorts before "notes.txt".
        return String.valueOf(fileName).compareToIgnoreCase(String.valueOf(another.fileName));
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isBlnIsTxt() {
        return blnIsTxt;
    }

    public void setBlnIsTxt(boolean blnIsTxt) {
        this.blnIsTxt = blnIsTxt;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isBlnIsCheckBoxShow() {
        return blnIsCheckBoxShow;
    }

    public void setBlnIsCheckBoxShow(boolean blnIsCheckBoxShow) {
        this.blnIsCheckBoxShow = blnIsCheckBoxShow;
    }

    public boolean isBlnIsChecked() {
        return blnIsChecked;
    }

    public void setBlnIsChecked(boolean blnIsChecked) {
        this.blnIsChecked = blnIsChecked;
    }

    public boolean getHasBeenImported() {
        return hasBeenImported;
    }

    public void setHasBeenImported(boolean hasBeenImported) {
        this.hasBeenImported = hasBeenImported;
    }

    public String getFileNums() {
        return fileNums;
    }

    public void setFileNums(String fileNums) {
        this.fileNums = fileNums;
    }
}

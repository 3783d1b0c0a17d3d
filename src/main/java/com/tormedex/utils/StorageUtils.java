/*
 * Reports whether external storage is mounted and writable, picks the storage root (external if
 * mounted, else the data directory) and checks the free space there.
 */
package com.tormedex.utils;

import android.os.Environment;
import android.os.StatFs;

/**
 * 存储相关的工具
 */
public class StorageUtils {

    /**
     * @return 外部存储是否已挂载
     */
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardWritable() {
        // Being mounted is not enough here; the directory must also be writable by this process.
        return hasExternalStorage() && Environment.getExternalStorageDirectory().canWrite();
    }

    public static String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * @return 应用文件的根目录：有外部存储时是它的根目录
     */
    public static String getStorageRoot() {
        if (hasExternalStorage()) {
            return getSdcardPath();
        }
        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * @param kb 需要的空间 (KB)
     * @return 应用根目录所在的存储是否还有这么多空间
     */
    public static boolean hasAvailableSpace(long kb) {
        try {
            StatFs stat = new StatFs(getStorageRoot());
            // Bytes are divided down to whole kilobytes before comparing, so 2047 free bytes count
            // as 1 KB.
            return stat.getAvailableBytes() / 1024 >= kb;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

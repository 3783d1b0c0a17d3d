package com.tormedex.utils;

import android.os.Environment;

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
}

package com.tormedex.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件工具：相对路径以外部存储根目录为基准
 */
public class FileUtil {

    private File getFile(String relPath) {
        return new File(Environment.getExternalStorageDirectory(), relPath);
    }

    public File createDir(String relPath) {
        File dir = getFile(relPath);
        dir.mkdirs();
        return dir;
    }

    public File createFile(String relPath) {
        File file = getFile(relPath);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            LogUtil.d(e.toString());
        }
        return file;
    }
}

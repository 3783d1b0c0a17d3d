/*
 * Instance methods create directories and files under the storage root read at construction.
 * Static methods work on full paths: existence checks, recursive delete, size, file names from
 * URLs, readable sizes, and UTF-8 reading and writing. Read and write failures are logged and
 * returned as "", null or false rather than thrown, and the readers and writers close their
 * streams through the shared close helper.
 */
package com.tormedex.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * 文件工具。实例方法的相对路径都在存储根目录 (StorageUtils.getStorageRoot) 下
 */
public class FileUtil {

    /**
     * The root is read once per instance, so an existing instance keeps the root it started with.
     */
    private final String root;

    public FileUtil() {
        root = StorageUtils.getStorageRoot();
    }

    public File createDir(String relPath) {
        File dir = new File(root, relPath);
        if (!dir.exists()) {
            // The result of mkdirs is ignored, so the returned File may not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public File createFile(String relPath) {
        File file = new File(root, relPath);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // An existing file is left as it is and is not truncated.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtil.logException(e);
        }
        return file;
    }

    public static boolean hasSdCard() {
        return StorageUtils.hasExternalStorage();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 删除文件或整个目录
     */
    public static boolean deletePath(String path) {
        return path != null && delete(new File(path));
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory. Only the top-level
     * result is returned, so a child that could not be deleted makes the parent's delete, and the
     * result, false.
     */
    private static boolean delete(File file) {
        // listFiles returns null for plain files, so they go straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static long getFileSize(String path) {
        // File.length returns 0 for a missing file.
        return path == null ? 0 : new File(path).length();
    }

    /**
     * @return 网址最后一段 (去掉参数)，如 http://a/b/app.apk?x=1 得 app.apk
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return "";
        }
        int end = url.indexOf('?');
        String path = end >= 0 ? url.substring(0, end) : url;
        // With no '/', lastIndexOf gives -1 and the whole path is returned; a trailing '/' gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The thresholds are powers of 1024, and "0.##" keeps at most two decimals: 1536 gives 1.5KB
     * and 1048576 gives 1MB.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * @return 文件内容 (UTF-8)，读不出时为 ""
     */
    public static String readFile(String path) {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            char[] buf = new char[4096];
            int n;
            // read returns -1 at the end of the stream, which the > 0 test also catches.
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            LogUtil.logException(e);
        } finally {
            close(reader);
        }
        // On failure, whatever was read before the error is returned, which is "" when the file
        // could not be opened.
        return sb.toString();
    }

    /**
     * @return 文件第一行，读不出时为 null
     */
    public static String readFirstLine(File file) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            return reader.readLine();
        } catch (IOException e) {
            LogUtil.logException(e);
            return null;
        } finally {
            close(reader);
        }
    }

    /**
     * 章节文件的第一行是章节名；对不上时要重写
     */
    public static boolean needOverwrite(String chapterName, String firstLine) {
        // A missing line or name forces a rewrite. Otherwise the comparison ignores surrounding
        // whitespace, so " Ch 1 " matches "Ch 1".
        if (firstLine == null || chapterName == null) {
            return true;
        }
        return !firstLine.trim().equals(chapterName.trim());
    }

    /**
     * 写入文件 (UTF-8)，目录不在时先建
     */
    public static boolean writeFile(String content, String path) {
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream replaces any existing content.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogUtil.logException(e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Does nothing for null, and a close failure is logged rather than thrown.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.logException(e);
            }
        }
    }
}

/*
 * Returns the temp directory under AppContext.ROOT_PATH as an absolute path that ends in a
 * separator.
 */
package com.tormedex.crop;

import com.tormedex.AppContext;

import java.io.File;

/**
 * 裁剪用的临时目录
 */
public class StoragePaths {

    /**
     * @return 应用根目录下的 temp 目录（以分隔符结尾），不存在时建立
     */
    public static String getTempDir() {
        File dir = new File(AppContext.ROOT_PATH, "temp");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}

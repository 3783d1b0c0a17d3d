package com.tormedex.net;

/**
 * 文件下载的回调
 */
public interface DownLoadCallBack {

    /**
     * Called before progress starts arriving through downLoadUpdate.
     */
    void downLoadIni();

    /**
     * @param status 下载状态
     * @param spead  速度
     */
    void downLoadUpdate(String dstfile, long downSize, long totalSize, double spead, int status, String errLog);
}

/*
 * Stores one cached server reply together with its interface code and time.
 */
package com.tormedex.bean;

/**
 * 按接口号缓存的服务器应答
 */
public class HttpCacheInfo {

    /** 接口号 */
    public String code;
    public String response;
    public long time;
}

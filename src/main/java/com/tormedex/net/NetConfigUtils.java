/*
 * Holds the server address and a per-install token as static state, loaded from AppConfigManager
 * by init and read by NetApi for every request. All page URLs are built from the same base, so
 * changing the address with setServerIp moves them too.
 */
package com.tormedex.net;

import android.content.Context;

import com.tormedex.utils.AppConfigManager;

import java.util.UUID;

/**
 * 服务器地址与页面地址。服务器地址是一项设置，默认指向本机。
 */
public class NetConfigUtils {

    public static final String DEFAULT_SERVER_IP = "127.0.0.1:8086";
    static final String KEY_SERVER_IP = "net.server.ip";
    static final String KEY_TOKEN = "net.token";

    /**
     * Stays at the default until init or setServerIp runs.
     */
    private static String serverIp = DEFAULT_SERVER_IP;
    private static String token = "";

    /** 读出保存的服务器地址与本机 token（第一次时生成） */
    public static synchronized void init(Context context) {
        AppConfigManager config = AppConfigManager.getInstance(context);
        serverIp = config.getString(KEY_SERVER_IP, DEFAULT_SERVER_IP);
        token = config.getString(KEY_TOKEN, "");
        if (token.length() == 0) {
            // A random UUID without dashes, 32 hex characters. It is saved so that later launches
            // reuse the same token.
            token = UUID.randomUUID().toString().replace("-", "");
            config.setString(KEY_TOKEN, token);
        }
    }

    /** 保存并启用服务器地址（host:port） */
    public static synchronized void setServerIp(Context context, String ip) {
        AppConfigManager.getInstance(context).setString(KEY_SERVER_IP, ip);
        serverIp = ip;
    }

    public static String getBaseUrl() {
        return "http://" + serverIp;
    }

    public static String getDefaultBasicUrl() {
        return getBaseUrl();
    }

    public static String getToken() {
        return token;
    }

    public static String getServiceUrl() {
        return getBaseUrl() + "/page/service";
    }

    public static String getSignUrl() {
        return getBaseUrl() + "/page/sign";
    }

    public static String getLuckDrawUrl() {
        return getBaseUrl() + "/page/luckdraw";
    }

    public static String getPrizeCenterUrl() {
        return getBaseUrl() + "/page/prize";
    }

    public static String getUserGradeUrl() {
        return getBaseUrl() + "/page/grade";
    }

    public static String getAdvertUrl() {
        return getBaseUrl() + "/page/advert";
    }
}

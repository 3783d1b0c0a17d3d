/*
 * Runs on each launch: adds one to the stored launch count and, on the first launch only, saves
 * the install time as a ten-digit local yyyyMMddHH stamp.
 */
package com.tormedex.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每次启动的初始化：记启动次数，首次启动记下安装时刻
 */
public class AppInitUtils {

    public static void init(Context context) {
        AppConfigManager config = AppConfigManager.getInstance(context);
        config.setLaunchCount(config.getLaunchCount() + 1);
        // An empty install hour means none has been saved yet, so later launches keep the first
        // value.
        if (config.getInstallHour().length() == 0) {
            config.setInstallHour(new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date()));
        }
    }
}

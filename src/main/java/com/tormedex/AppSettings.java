/*
 * Holds process-wide static settings. One is the day or night theme, which is cached in memory and
 * persisted through AppConfigManager. The other is a debug switch that turns several logging
 * libraries on or off together. appContext must be assigned before night mode can be read from or
 * written to storage.
 */
package com.tormedex;

import android.content.Context;
import android.os.Environment;

import com.tormedex.ak440622831.R;
import com.tormedex.utils.AppConfigManager;
import com.tormedex.utils.LogUtil;
import com.tormedex.utils.PageStatistics;
import com.tormedex.utils.StorageUtils;
import com.dzpay.recharge.utils.PayLog;
import com.iss.common.log.DebugLog;

import java.io.File;

/**
 * 系统的一些配置
 *
 */
public class AppSettings {

    public static boolean debugEnabled = false;
    /**
     * 白天黑夜展示模式
     */
    public static ThemeMode themeMode = ThemeMode.DAY_UNDEF;
    public static Context appContext;
    public static int dayNightState = 0;
    /**
     * 白天夜晚
     */
    public enum ThemeMode {
        // 未定义
        DAY_UNDEF,
        //日间模式
        DAY_MODE,
        //夜模式
        NIGHT_MODE
    }

    /**
     * 获取应用名称
     *
     * @param context context
     * @return 应用名称
     */
    public static String getAppName(Context context) {
        return context.getResources().getString(R.string.app_name);
    }

    public static boolean isNightMode() {
        // Loads the stored state only while the mode is still undefined; 1 means night and any
        // other value means day. Without appContext the mode stays undefined and this returns
        // false, trying again on the next call.
        if (themeMode == ThemeMode.DAY_UNDEF && null != appContext) {
            themeMode = (1 == AppConfigManager.getInstance(appContext).getNightModeState()) ? ThemeMode.NIGHT_MODE : ThemeMode.DAY_MODE;
        }
        return themeMode == ThemeMode.NIGHT_MODE;
    }

    /**
     * 设置白天或夜间模式并保存（1 夜间，0 白天）
     */
    public static void setNightMode(boolean isNightMode) {
        themeMode = isNightMode ? ThemeMode.NIGHT_MODE : ThemeMode.DAY_MODE;
        if (null != appContext) {
            // The in-memory mode changes even when appContext is null, but in that case nothing is
            // persisted.
            AppConfigManager.getInstance(appContext).setNightModeState(isNightMode ? 1 : 0);
        }
    }

    /**
     * 是否开启调试模式(外部存储根目录是否存在dz文件夹)
     */
    public static void initDebugMode() {
        boolean mIsDebugMode = false;
        if (StorageUtils.hasExternalStorage()) {
            // Debug mode is on exactly when a folder named dz exists at the external storage root.
            // All four switches below are set to that same value.
            String rootName = Environment.getExternalStorageDirectory() + File.separator + "dz";
            File debugFile = new File(rootName);
            mIsDebugMode = debugFile.exists();
        }
        if (mIsDebugMode) {
            PageStatistics.setDebugMode(true);
            LogUtil.setDebugMode(true);
            DebugLog.enable();
            PayLog.setDebugMode(true);

        } else {
            PageStatistics.setDebugMode(false);
            LogUtil.setDebugMode(false);
            DebugLog.disable();
            PayLog.setDebugMode(false);
        }
    }
}

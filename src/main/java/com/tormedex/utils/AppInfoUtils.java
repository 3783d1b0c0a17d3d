package com.tormedex.utils;

import android.content.Context;

import com.tormedex.ak440622831.R;

/**
 * 应用信息文字：把文字里的 {app_name}、{copyright}、{version} 换成本应用的名称、版权名和版本号
 */
public class AppInfoUtils {

    private static String appName;
    private static String versionName;

    public static synchronized void init(Context context) {
        // appName also serves as the loaded flag, and versionName is filled in the same step.
        if (appName == null) {
            appName = context.getString(R.string.app_name);
            versionName = AppVersionUtils.getVersionName(context);
        }
    }

    public static String getCopyrightName(Context context) {
        init(context);
        return appName;
    }

    public static String replaceAppInfo(Context context, String text) {
        if (text == null) {
            return "";
        }
        init(context);
        return text.replace("{app_name}", appName)
                .replace("{copyright}", getCopyrightName(context))
                .replace("{version}", versionName);
    }
}

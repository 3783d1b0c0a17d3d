/*
 * Reads this app's version name and version code from the package manager, falling back to "" and
 * 0 when the lookup fails.
 */
package com.tormedex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用版本
 */
public class AppVersionUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName can itself be null, so it is also mapped to "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any exception is logged and turned into null, which both getters treat as missing.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtil.logException(e);
            return null;
        }
    }
}

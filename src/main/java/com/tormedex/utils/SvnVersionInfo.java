/*
 * Reads the manifest meta-data value svn_version once per process and caches it in a singleton
 * created from the application context.
 */
package com.tormedex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 构建的版本库版本号 (清单 meta-data "svn_version")
 */
public class SvnVersionInfo {

    private static SvnVersionInfo instance;

    private final String svnVersion;

    private SvnVersionInfo(Context context) {
        String value = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The value is fetched as an Object and turned into text with String.valueOf, so a
            // number in the manifest works as well as a string.
            if (info.metaData != null && info.metaData.get("svn_version") != null) {
                value = String.valueOf(info.metaData.get("svn_version"));
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        svnVersion = value;
    }

    public static synchronized SvnVersionInfo getInstance(Context context) {
        if (instance == null) {
            instance = new SvnVersionInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return 版本号，没有时为 ""
     */
    public String getSvnVersion() {
        return svnVersion;
    }
}

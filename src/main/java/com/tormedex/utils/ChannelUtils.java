/*
 * Gathers the channel, device, screen and telephony details. The channel is read lazily from the
 * manifest meta-data and kept in a static field, while the other values are read fresh on each
 * call. The operator type comes from the IMSI, or from the SIM operator code as a fallback, by
 * matching fixed prefixes.
 */
package com.tormedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.tormedex.ak440622831.R;

/**
 * 渠道与设备信息
 */
public class ChannelUtils {

    /**
     * This is null until init runs. After init it is never null, and it holds "" when the
     * meta-data is absent or cannot be read.
     */
    private static String channel;

    /**
     * 读出渠道号 (清单 meta-data "channel")
     */
    public static synchronized void init(Context context) {
        if (channel != null) {
            return;
        }
        // It is set before the lookup, so a failed lookup still marks init as done and later calls
        // do not retry.
        channel = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get("channel") != null) {
                // Meta-data values can be parsed as numbers, so String.valueOf is used instead of
                // a string getter.
                channel = String.valueOf(meta.get("channel"));
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    public static String getChannel(Context context) {
        init(context);
        return channel;
    }

    /**
     * @return 应用代码 (资源包名)
     */
    public static String getAppCode() {
        // This is the Java package of the generated R class, which can differ from the runtime
        // package name returned by getPackageName.
        return R.class.getPackage().getName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 反射读取类的静态字段，没有时返回 null
     */
    public static Object getStaticFieldValue(Class<?> clazz, String name) {
        try {
            // getField finds only public fields, including inherited ones, and a null receiver is
            // enough for static fields. Any lookup or access error gives null.
            return clazz.getField(name).get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimension is looked up by name, and 0 is returned when no resource id is
        // found.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isSdCardMissing(Context context) {
        return !StorageUtils.hasExternalStorage();
    }

    /**
     * @return 运营商：2 移动，1 联通，3 电信，0 其他或无卡
     */
    public static int getOperatorType(Context context) {
        String op = getImsi(context);
        // An IMSI shorter than five characters, including the "" returned without permission,
        // cannot hold an operator prefix, so the SIM operator code is tried instead.
        if (op.length() < 5) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            op = tm == null || tm.getSimOperator() == null ? "" : tm.getSimOperator();
        }
        return getOperatorType(op);
    }

    /**
     * @param op IMSI 或运营商代码
     * @return 运营商：2 移动，1 联通，3 电信，0 其他或未知
     */
    public static int getOperatorType(String op) {
        if (op == null) {
            return 0;
        }
        // Prefix matching lets both full IMSIs and bare operator codes work; for example, any
        // value starting with 46001 gives 1.
        if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007") || op.startsWith("46008")) {
            return 2;
        } else if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
            return 1;
        } else if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
            return 3;
        }
        return 0;
    }

    public static String getSimId(Context context) {
        return telephony(context, 0);
    }

    public static String getImsi(Context context) {
        return telephony(context, 1);
    }

    public static String getImei(Context context) {
        return telephony(context, 2);
    }

    public static String getPhoneNum(Context context) {
        return telephony(context, 3);
    }

    /**
     * 读电话信息；没有权限或没有卡时为 ""
     */
    private static String telephony(Context context, int what) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String value = null;
            if (tm != null) {
                switch (what) {
                    case 0:
                        value = tm.getSimSerialNumber();
                        break;
                    case 1:
                        value = tm.getSubscriberId();
                        break;
                    case 2:
                        value = tm.getDeviceId();
                        break;
                    default:
                        value = tm.getLine1Number();
                        break;
                }
            }
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}

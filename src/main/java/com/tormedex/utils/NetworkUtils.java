/*
 * Asks ConnectivityManager for the active network and reports whether it is connected, whether it
 * is Wi-Fi, and a lowercase label for it. Each public method looks the network up again through
 * getActiveNetwork, so results reflect the moment of the call.
 */
package com.tormedex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like no network, so callers only have to handle null.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return "wifi"、接入点名 (如 cmwap) 或网络类型名；没有网络时为 "none"
     */
    public static String getApnType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Unlike the other two checks, this one does not require isConnected; a present but
        // disconnected network still gets a label.
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // For mobile networks the extra info usually holds the access point name; when it is empty
        // the type name is used, lowercased with a fixed locale so the result does not vary with
        // the device language.
        String apn = info.getExtraInfo();
        if (apn == null || apn.length() == 0) {
            apn = info.getTypeName();
        }
        return apn == null ? "" : apn.toLowerCase(Locale.US);
    }
}

/*
 * Colours an activity window's status and navigation bars on Lollipop and later. It keeps the
 * chosen colour and whether the status-bar tint is on, so a colour change shows only while the
 * tint is enabled. On older versions the calls only record state.
 */
package com.tormedex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;

/**
 * 阅读界面的系统栏着色：开着时状态栏用设定的颜色，关着时透明
 */
public class TintManager {

    private final Window window;
    private boolean statusBarTintEnabled;
    /**
     * Used for both bars; black until setStatusBarTintColor is called.
     */
    private int statusBarTintColor = Color.BLACK;

    public TintManager(Activity activity) {
        window = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(enabled ? statusBarTintColor : Color.TRANSPARENT);
        }
    }

    public void setNavBarTintEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A disabled navigation bar goes black, while a disabled status bar goes transparent.
            window.setNavigationBarColor(enabled ? statusBarTintColor : Color.BLACK);
        }
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintColor = color;
        // With the tint off the colour is only stored, and it shows at the next
        // setStatusBarTintEnabled(true).
        if (statusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(color);
        }
    }
}
